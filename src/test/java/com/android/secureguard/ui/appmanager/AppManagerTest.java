/*
 * Robolectric tests of the app manager screen reached through Home grid position 2. They cover
 * recommendation rows loaded from the local recommendation server, navigation between its
 * destinations, the APK list with install and delete, and the uninstall list. A new recommendation
 * server is started before and stopped after each test. Each test calls open first, which sets
 * controller and activity for the other helpers.
 */
package com.android.secureguard.ui.appmanager;

import static com.android.secureguard.AppTestSupport.installApp;
import static com.android.secureguard.AppTestSupport.laidOut;
import static com.android.secureguard.AppTestSupport.startFromHomeGrid;
import static com.android.secureguard.AppTestSupport.startRecommendServer;
import static com.android.secureguard.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.android.secureguard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.RecommendServer;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    private RecommendServer server;
    private ActivityController<AppManagerActivity> controller;
    private AppManagerActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startRecommendServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AppManagerActivity open() {
        // Builds AppManagerActivity from the intent the grid click started; the controller is kept
        // so a test can pause and resume the screen.
        controller = startFromHomeGrid(2, AppManagerActivity.class);
        activity = controller.get();
        // Runs work posted to the main looper during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private NavController nav() {
        // The destination ids of this NavController tell which screen is current.
        return Navigation.findNavController(activity, R.id.host_app_manager);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs the navigation and UI work the click posted before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File apkOnStorage(String source, String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // mkdirs lets nested paths such as backup/old/two.apk be created; REPLACE_EXISTING lets a
        // path be reused.
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/data/apk/" + source).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    private RecyclerView list(int id) {
        // Lays out again on each call so rows added since the last layout get view holders.
        return laidOut(activity, id);
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // Throws NullPointerException when the row at position has no view holder, that is, when
        // it is not laid out.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void recommendationsFillBothRowsAndAreReported() {
        open();
        // The bottom list reaching 2 rows marks the end of loading; the top list is then expected
        // to hold 10.
        waitUntil(() -> list(R.id.recommend_list).getAdapter().getItemCount() == 2);
        assertEquals(10, list(R.id.recommend_list_top).getAdapter().getItemCount());
        assertEquals("微信", rowText(list(R.id.recommend_list_top), 0, R.id.title));
        assertEquals("知乎", rowText(list(R.id.recommend_list), 0, R.id.title));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_text).getVisibility());
        // 12 is the 10 top rows plus the 2 bottom rows; the first event must carry reportExposure
        // as its event field.
        waitUntil(() -> server.reportedEvents().size() == 12);
        assertTrue(server.reportedEvents().get(0).contains("\"event\":\"reportExposure\""));
    }

    @Test
    public void entriesNavigateAndUpGoesBack() {
        open();
        click(R.id.apk_manager);
        assertEquals(R.id.navigation_apk_manager, nav().getCurrentDestination().getId());
        // Clicking android.R.id.home acts as the Up button and must return to the app manager
        // destination.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_app_manager, nav().getCurrentDestination().getId());
        click(R.id.app_uninstall);
        assertEquals(R.id.navigation_uninstall, nav().getCurrentDestination().getId());
    }

    @Test
    public void apkManagerListsApksAndInstalls() throws Exception {
        // One file sits two folders deep, so finding 2 rows shows the scan looks beyond Download.
        File apk = apkOnStorage("com.tencent.mm.apk", "Download/one.apk");
        apkOnStorage("com.eg.android.AlipayGphone.apk", "backup/old/two.apk");
        open();
        click(R.id.apk_manager);
        waitUntil(() -> list(R.id.apk_list).getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.scaning).getVisibility());
        RecyclerView apks = list(R.id.apk_list);
        // Scan order is not fixed, so the row is picked by its title.
        int row = rowText(apks, 0, R.id.title).equals("微信") ? 0 : 1;
        assertEquals("版本：1.0", rowText(apks, row, R.id.hint));

        // Drops earlier started intents so the next one read is the install intent from this
        // click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        apks.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.install_btn).performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data path ends with the copied file's name, one.apk.
        assertTrue(install.getData().getPath().endsWith(apk.getName()));
    }

    @Test
    public void apkManagerSaysWhenThereAreNone() {
        // No APKs are copied, so the scan text must turn into the empty message.
        open();
        click(R.id.apk_manager);
        waitUntil(() -> "没有apk安装包！".equals(((TextView) activity.findViewById(R.id.scaning)).getText().toString()));
    }

    @Test
    public void apkDeleteRemovesCheckedFilesFromBothLists() throws Exception {
        File one = apkOnStorage("com.tencent.mm.apk", "Download/one.apk");
        File two = apkOnStorage("com.eg.android.AlipayGphone.apk", "Download/two.apk");
        open();
        click(R.id.apk_manager);
        waitUntil(() -> list(R.id.apk_list).getAdapter().getItemCount() == 2);
        click(R.id.del_btn);
        RecyclerView apks = list(R.id.apk_list);
        // Entering delete mode keeps both rows.
        assertEquals(2, apks.getAdapter().getItemCount());

        click(R.id.select_all);
        click(R.id.select_all);
        apks = list(R.id.apk_list);
        // Row order is not fixed, so the file of row 0 is found by its title.
        File checked = rowText(apks, 0, R.id.title).equals("微信") ? one : two;
        // Two select_all presses, then row 0's checkbox: the assertions below require that exactly
        // the file of row 0 is deleted.
        apks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox).performClick();
        click(R.id.del_button);

        assertFalse(checked.exists());
        assertTrue((checked == one ? two : one).exists());
        assertEquals(1, list(R.id.apk_list).getAdapter().getItemCount());
        // Leaving delete mode with back must keep the deleted row out.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(R.id.apk_list).getAdapter().getItemCount());
    }

    @Test
    public void uninstallListsUserAppsAndDropsRemovedOnes() {
        // One user app and one system app; only the one without FLAG_SYSTEM must be listed.
        installApp("com.example.alpha", "Alpha", false);
        installApp("com.example.system", "System", true);
        open();
        click(R.id.app_uninstall);
        // The list has no adapter until loading ends.
        waitUntil(() -> list(R.id.uninstall_list).getAdapter() != null);
        RecyclerView apps = list(R.id.uninstall_list);
        assertEquals(1, apps.getAdapter().getItemCount());
        assertEquals("Alpha", rowText(apps, 0, R.id.title));

        apps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(R.id.uninstall_button);
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The package: URI names the checked app.
        assertEquals("package:com.example.alpha", uninstall.getDataString());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.alpha");
        // After the package is removed, pausing and resuming must reload the list, leaving no
        // rows.
        controller.pause().resume();
        assertEquals(0, list(R.id.uninstall_list).getAdapter().getItemCount());
    }
}
