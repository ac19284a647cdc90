package com.android.secureguard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import com.android.secureguard.ui.appmanager.recommend.RecommendRepository;
import com.oblevel.sdk.news.utils.SdkAppInstance;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.NewsServer;
import standin.RecommendServer;

/**
 * What the tests share: starting screens as the app does, installed apps, waiting for background
 * work.
 */
public final class AppTestSupport {

    /** Starts MainActivity with storage granted, clicks the Home grid entry and starts its screen. */
    public static <T extends Activity> ActivityController<T> startFromHomeGrid(int position, Class<T> screen) {
        grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = main.findViewById(R.id.main_menu_list);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(screen, intent).setup();
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the recommendation server stand-in on its data file and points the app at it. */
    public static RecommendServer startRecommendServer() throws IOException {
        RecommendServer server = new RecommendServer(new File("stubs/data/recommend.json"), new File("stubs/data/apk"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RecommendRepository.SERVER_SETTING, server.baseUrl()).commit();
        return server;
    }

    private static NewsServer newsServer;

    /**
     * The news servers' stand-in on a data file, the app pointed at it. One server serves the whole
     * run, since the SDK keeps its clients for the life of the process; each call resets it.
     */
    public static NewsServer newsServer(File dataFile) throws IOException {
        if (newsServer == null) {
            newsServer = new NewsServer(dataFile);
        }
        newsServer.reset(dataFile);
        forgetPendingShowReports();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SdkAppInstance.SETTING_OBLEVEL_API, newsServer.apiUrl())
                .putString(SdkAppInstance.SETTING_BAIDU_API, newsServer.baiduUrl())
                .putString(SdkAppInstance.SETTING_BYTEDANCE_API, newsServer.toutiaoUrl())
                .commit();
        return newsServer;
    }

    /**
     * The SDK queues shown items for its batched report in process-wide state; a batch still in
     * flight when an earlier test ended never finishes (that test's main looper is gone) and would
     * hold the queue shut. A new process starts with none.
     */
    private static void forgetPendingShowReports() {
        try {
            Class<?> source = Class.forName("com.oblevel.sdk.news.data.OblevelDataSource");
            Field reporting = source.getDeclaredField("showReporting");
            reporting.setAccessible(true);
            ((AtomicBoolean) reporting.get(null)).set(false);
            Field queue = source.getDeclaredField("showNewsList");
            queue.setAccessible(true);
            ((List<?>) queue.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void installApp(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the condition holds, letting background threads work. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lays out a list so that its rows exist. */
    public static RecyclerView laidOut(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
