/*
 * Robolectric tests for the chat-app cleanup screens: an overview of category sizes opened from
 * the second home-grid entry, and a per-category file list with selection and deletion. Before
 * each test a tree of zero-filled files is written under FileCleanupUtil.externalStoragePath. It
 * holds chat images and a video inside a 32-character account folder, an image under a short
 * folder name, two downloads and three saved files. Lists are opened with an EXTRA_TRASH_TYPE of 2
 * for chat media, 3 for downloads and 4 for saved media, and are measured and laid out before rows
 * are read or tapped. The cleanup tests follow the confirm dialog, the delete task and its
 * progress dialog.
 */
package com.android.wechatclean;

import static com.android.secureguard.AppTestSupport.startFromHomeGrid;
import static com.android.secureguard.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wechatclean.activity.WeChatPreviewActivity;
import com.android.wechatclean.activity.WeChatSpecialActivity;
import com.android.wechatclean.f.FileCleanupUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeChatCleanTest {

    /**
     * An account folder named with 32 hex characters; the short folder used below has no such
     * name, and its image is left out of the chat size and list.
     */
    private static final String ACCOUNT = "/tencent/MicroMsg/0123456789abcdef0123456789abcdef";
    /** WeChat keeps chat images two folders down: image2/xx/yy/name. */
    private static final String IMAGES = ACCOUNT + "/image2/ab/cd";
    private File root;

    private File file(String path, int bytes) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Before
    public void makeWeChatTree() throws IOException {
        root = new File(FileCleanupUtil.externalStoragePath);
        file(IMAGES + "/a.jpg", 2048);
        file(IMAGES + "/b.jpg", 3000);
        // Under 1 KB; it counts toward the overview's chat size but does not appear as a list row.
        file(IMAGES + "/tiny.jpg", 100);
        file(ACCOUNT + "/video/v.mp4", 5000);
        file("/tencent/MicroMsg/short/image2/x.jpg", 9000);
        file("/tencent/MicroMsg/Download/doc.pdf", 1500);
        file("/tencent/MicroMsg/Download/notes.txt", 10);
        file("/tencent/MicroMsg/WeiXin/p1.jpg", 4000);
        file("/tencent/MicroMsg/WeiXin/clip.mp4", 6000);
        // Not among the saved-media rows, which list only the image and the video.
        file("/tencent/MicroMsg/WeiXin/readme.txt", 50);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the list for one category and waits until it has either rows or a visible empty view.
     */
    private WeChatPreviewActivity openList(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeChatPreviewActivity.class)
                .putExtra(FileCleanupUtil.EXTRA_TRASH_TYPE, type);
        WeChatPreviewActivity activity = Robolectric.buildActivity(WeChatPreviewActivity.class, intent).setup().get();
        waitUntil(() -> activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE || activity.getItemCount() > 0);
        return activity;
    }

    private static ListView list(WeChatPreviewActivity activity) {
        ListView list = activity.findViewById(R.id.file_path_list);
        // Measures and lays out at a fixed 1080 × 1920 so the ListView creates the child views
        // that getChildAt returns.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Returns the adapter position of the row whose label matches, and fails the test if none
     * does.
     */
    private static int rowOf(WeChatPreviewActivity activity, String name) {
        for (int i = 0; i < activity.getItemCount(); i++) {
            if (activity.getItem(i).label.equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void tap(WeChatPreviewActivity activity, String name) {
        ListView list = list(activity);
        int position = rowOf(activity, name);
        // Uses the position as a child index, which holds only while every row is on screen, as it
        // is with these few rows in a 1920-pixel-tall layout.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void overviewShowsCategorySizesAndOpensLists() {
        WeChatSpecialActivity overview = startFromHomeGrid(1, WeChatSpecialActivity.class).get();
        View chat = overview.findViewById(R.id.wechat_chat_media);
        waitUntil(() -> text(chat, R.id.category_size).length() > 0);
        assertEquals("聊天图片与视频", text(chat, R.id.category_title));
        // 9.9 KB matches 2048 + 3000 + 100 + 5000 = 10148 bytes (10148 / 1024 ≈ 9.91). Without
        // tiny.jpg the total would be 10048 bytes, about 9.81, and with x.jpg it would be far
        // higher.
        assertEquals("9.9", text(chat, R.id.category_size));
        assertEquals("KB", text(chat, R.id.category_unit));
        // Downloads come to about 1.5 KB (1500 or 1510 bytes / 1024 both round to 1.5) and saved
        // media to about 9.8 KB (10000 or 10050 bytes).
        assertEquals("1.5", text(overview.findViewById(R.id.wechat_download), R.id.category_size));
        assertEquals("9.8", text(overview.findViewById(R.id.wechat_saved_media), R.id.category_size));

        overview.findViewById(R.id.wechat_download).performClick();
        Intent intent = shadowOf(overview).getNextStartedActivity();
        assertEquals(WeChatPreviewActivity.class.getName(), intent.getComponent().getClassName());
        // The download card opens the list with type 3.
        assertEquals(3, intent.getIntExtra(FileCleanupUtil.EXTRA_TRASH_TYPE, 0));
    }

    @Test
    public void categoryListsItsFilesOrSaysItHasNone() {
        WeChatPreviewActivity chat = openList(2);
        // Three rows: a.jpg, b.jpg and v.mp4, with tiny.jpg and the short folder's x.jpg left out.
        assertEquals(3, chat.getItemCount());
        rowOf(chat, "a.jpg");
        rowOf(chat, "v.mp4");
        // 2048 bytes shows as 2.0 KB, with one decimal place here against two on the cache screen.
        assertEquals("2.0 KB", text(list(chat).getChildAt(rowOf(chat, "a.jpg")), R.id.file_size));

        // With both downloads removed, the download list shows its empty message and hides the
        // cleanup button.
        new File(root, "/tencent/MicroMsg/Download/doc.pdf").delete();
        new File(root, "/tencent/MicroMsg/Download/notes.txt").delete();
        WeChatPreviewActivity downloads = openList(3);
        assertEquals("没有找到下载的文件", ((TextView) downloads.findViewById(R.id.empty_tv)).getText().toString());
        assertEquals(View.GONE, downloads.findViewById(R.id.cleanup_button).getVisibility());
    }

    @Test
    public void savedMediaListsWithoutDeleting() {
        WeChatPreviewActivity saved = openList(4);
        // Saved media lists only p1.jpg and clip.mp4, and opening the list leaves both files in
        // place.
        assertEquals(2, saved.getItemCount());
        rowOf(saved, "p1.jpg");
        rowOf(saved, "clip.mp4");
        assertTrue(new File(root, "/tencent/MicroMsg/WeiXin/p1.jpg").exists());
        assertTrue(new File(root, "/tencent/MicroMsg/WeiXin/clip.mp4").exists());
    }

    @Test
    public void tapsAndSelectAllDriveTheSelection() {
        WeChatPreviewActivity chat = openList(2);
        View cleanup = chat.findViewById(R.id.cleanup_button);
        // Cleanup stays disabled while nothing is selected; each tap toggles a row's checkbox, and
        // the button follows the selection.
        assertFalse(cleanup.isEnabled());

        tap(chat, "a.jpg");
        assertTrue(((CheckBox) list(chat).getChildAt(rowOf(chat, "a.jpg")).findViewById(R.id.file_checkbox)).isChecked());
        assertTrue(cleanup.isEnabled());
        tap(chat, "a.jpg");
        assertFalse(cleanup.isEnabled());

        // Select-all checks every row, and a second click clears them all, disabling cleanup
        // again. idle() lets posted list updates run before the rows are read.
        chat.findViewById(R.id.action_select_all).performClick();
        idle();
        for (int i = 0; i < chat.getItemCount(); i++) {
            assertTrue(((CheckBox) list(chat).getChildAt(i).findViewById(R.id.file_checkbox)).isChecked());
        }
        chat.findViewById(R.id.action_select_all).performClick();
        idle();
        assertFalse(cleanup.isEnabled());
    }

    @Test
    public void confirmedCleanupDeletesExactlyTheSelection() {
        WeChatPreviewActivity chat = openList(2);
        tap(chat, "a.jpg");
        tap(chat, "v.mp4");
        chat.findViewById(R.id.cleanup_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm message counts the selected files.
        assertEquals("确定删除这 2 个文件吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Deletion finishes asynchronously: the toast reports two items, and the list drops to
        // b.jpg alone.
        waitUntil(() -> "删除 2 项".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> chat.getItemCount() == 1);
        assertFalse(new File(root, IMAGES + "/a.jpg").exists());
        assertFalse(new File(root, ACCOUNT + "/video/v.mp4").exists());
        assertTrue(new File(root, IMAGES + "/b.jpg").exists());
    }

    @Test
    public void cancellingTheProgressStopsTheCleanup() {
        WeChatPreviewActivity chat = openList(2);
        tap(chat, "b.jpg");
        List<Runnable> held = new ArrayList<>();
        // Routes the cleanup task's work into held instead of running it, so the progress dialog
        // can be cancelled before any file is touched.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        chat.findViewById(R.id.cleanup_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog's positive button is the cancel path under test.
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The default executor is restored first so that later tasks run normally. The held work
        // then runs only after the cancel, and it must delete nothing and show no toast.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        held.forEach(Runnable::run);
        // All three rows remain.
        waitUntil(() -> chat.getItemCount() == 3);

        assertFalse(progress.isShowing());
        assertTrue(new File(root, IMAGES + "/b.jpg").exists());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
