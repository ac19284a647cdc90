/*
 * Robolectric tests of the download list in the app manager. A download starts from the top
 * recommendation row and is followed through the download library's DownloadTask, checking the
 * list's action text, filter tabs, delete dialog and the install or open intent. Bytes come from
 * the local recommendation server, whose holdDownloads and release let a test catch a transfer
 * part way. Saved files are compared with the served ones.
 */
package com.android.secureguard.ui.appmanager;

import static com.android.secureguard.AppTestSupport.installApp;
import static com.android.secureguard.AppTestSupport.laidOut;
import static com.android.secureguard.AppTestSupport.startFromHomeGrid;
import static com.android.secureguard.AppTestSupport.startRecommendServer;
import static com.android.secureguard.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.secureguard.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import lib.download.core.model.Progress;
import lib.download.server.DownloadServer;
import lib.download.server.task.DownloadTask;
import standin.RecommendServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private RecommendServer server;
    private AppManagerActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startRecommendServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the app manager, taps download on an app of the top row, opens the download list. Each
     * test takes another app, since the download library's tasks live as long as the process.
     */
    private DownloadTask download(int position, String packageName) {
        activity = startFromHomeGrid(2, AppManagerActivity.class).get();
        // Waits for all 10 top-row items so that the row at position exists before it is tapped.
        waitUntil(() -> laidOut(activity, R.id.recommend_list_top).getAdapter().getItemCount() == 10);
        laidOut(activity, R.id.recommend_list_top).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.download).performClick();
        // Tasks are keyed by package name; the wait below reads this task object's progress.
        DownloadTask task = DownloadServer.getInstance().getTaskMap().get(packageName);
        // Bytes arriving show that the transfer began, even while the server holds the rest.
        waitUntil(() -> task.progress.currentSize > 0);
        activity.findViewById(R.id.apk_download).performClick();
        idle();
        return task;
    }

    private RecyclerView list() {
        return laidOut(activity, R.id.download_list);
    }

    private TextView action() {
        return list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download);
    }

    private void filter(int position) {
        ((TabLayout) activity.findViewById(R.id.filter_tabs)).getTabAt(position).select();
        idle();
    }

    private static byte[] served(String packageName) throws Exception {
        // Read from the folder that startRecommendServer hands the server, so it is the file the
        // download should copy.
        return Files.readAllBytes(new File("stubs/data/apk/" + packageName + ".apk").toPath());
    }

    @Test
    public void downloadShowsInProgressThenCompletedAndInstalls() throws Exception {
        // Held so the task stays in progress while its row and tabs are checked.
        server.holdDownloads();
        DownloadTask task = download(0, "com.tencent.mm");
        assertEquals("微信", ((TextView) list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
        // The action shows the pause label while the transfer runs.
        assertEquals("暂停", action().getText().toString());
        filter(1);
        assertEquals(1, list().getAdapter().getItemCount());
        filter(2);
        assertEquals(0, list().getAdapter().getItemCount());

        // Tab 2 has no row yet, so tab 0 is chosen before the wait below reads action().
        filter(0);
        server.release();
        // Finishing turns the action into the install label and shows a toast.
        waitUntil(() -> "安装".equals(action().getText().toString()));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载完成:"));
        filter(2);
        assertEquals(1, list().getAdapter().getItemCount());
        // The saved file must match the served file byte for byte.
        assertArrayEquals(served("com.tencent.mm"), Files.readAllBytes(new File(task.progress.filePath).toPath()));

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        action().performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void pauseAndContinueResumeTheTransfer() throws Exception {
        server.holdDownloads();
        DownloadTask task = download(1, "com.eg.android.AlipayGphone");
        // A click while running pauses the task.
        action().performClick();
        waitUntil(() -> "继续".equals(action().getText().toString()));
        assertEquals(Progress.PAUSE, task.progress.status);
        long kept = task.progress.currentSize;
        // The kept size lies strictly between 0 and the file length, so the pause came
        // mid-transfer.
        assertTrue(kept > 0 && kept < served("com.eg.android.AlipayGphone").length);

        // Released before continuing, or the resumed transfer could not finish.
        server.release();
        action().performClick();
        waitUntil(() -> task.progress.status == Progress.FINISH);
        assertArrayEquals(served("com.eg.android.AlipayGphone"), Files.readAllBytes(new File(task.progress.filePath).toPath()));
    }

    @Test
    public void deleteAsksThenRemovesTaskAndFile() {
        // No hold here, so the transfer may run to the end.
        DownloadTask task = download(2, "com.ss.android.ugc.aweme");
        waitUntil(() -> task.progress.status == Progress.FINISH);
        File file = new File(task.progress.filePath);
        assertTrue(file.exists());

        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.del_btn).performClick();
        // Delete first shows a dialog; the removal happens on its confirm view.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertFalse(file.exists());
        assertEquals(0, list().getAdapter().getItemCount());
        // The task is also removed from DownloadServer's task map.
        assertFalse(DownloadServer.getInstance().getTaskMap().containsKey("com.ss.android.ugc.aweme"));
    }

    @Test
    public void finishedAppThatIsInstalledOpens() throws Exception {
        DownloadTask task = download(3, "com.taobao.taobao");
        waitUntil(() -> task.progress.status == Progress.FINISH);
        // Installing the package and giving it a MAIN/LAUNCHER activity makes it launchable, so
        // the finished row must show the open label.
        installApp("com.taobao.taobao", "淘宝", false);
        ComponentName launcher = new ComponentName("com.taobao.taobao", "com.taobao.Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        filter(2);
        assertEquals("打开", action().getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        action().performClick();
        // The started intent must target the registered launcher activity.
        assertEquals(launcher, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }
}
