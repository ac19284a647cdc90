/*
 * Robolectric tests for the home screen: the score derived from the stored last-optimize time, the
 * optimize button, and the grid entries that start other screens. Each test builds MainActivity
 * with start(), which drains the main looper so work posted during setup is done before any view
 * is read. storeLastOptimize writes the shared-preference value behind the score, and it must run
 * before start() to affect what is shown. clickMenu turns a grid click into the intent it started,
 * or null.
 */
package com.android.secureguard.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.secureguard.MainActivity;
import com.android.secureguard.R;
import com.android.secureguard.libcommon.SpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static final long HOUR = 3600_000L;

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String score(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.score)).getText().toString();
    }

    private void storeLastOptimize(long time) {
        SpHelper.getDefaultSp().putLong("last_optimize_time", time);
    }

    @Test
    public void scoreDropsFivePerHourWithFloorOf30() {
        assertEquals("30", score(start()));  // never optimized

        // One hour after optimizing, the score still reads as full.
        storeLastOptimize(System.currentTimeMillis() - HOUR);
        assertEquals("100", score(start()));

        // The extra minute puts the elapsed time past three hours; 85 is 15 points under full.
        storeLastOptimize(System.currentTimeMillis() - 3 * HOUR - 60_000);
        assertEquals("85", score(start()));
    }

    @Test
    public void optimizeStoresTimeAndCountsUpTo100() {
        storeLastOptimize(System.currentTimeMillis() - 3 * HOUR - 60_000);
        MainActivity activity = start();
        // Taken before the click, so a stored time at or after it proves the click wrote the
        // current time.
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.optimize_btn).performClick();

        assertTrue(SpHelper.getDefaultSp().getLong("last_optimize_time", 0) >= before);
        // Idling the looper one second ahead (50 × 20 ms) runs the delayed updates posted after
        // the click, bringing the shown score to 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50 * 20));
        assertEquals("100", score(activity));
    }

    @Test
    public void optimizeAtFullScoreOnlyToasts() {
        // A time stored now yields a full score, so the click only toasts and leaves the stored
        // value exactly as it was.
        long stored = System.currentTimeMillis();
        storeLastOptimize(stored);
        MainActivity activity = start();
        activity.findViewById(R.id.optimize_btn).performClick();

        assertEquals("系统已达到最优状态", ShadowToast.getTextOfLatestToast());
        assertEquals(stored, SpHelper.getDefaultSp().getLong("last_optimize_time", 0));
    }

    /**
     * Clicks the grid row at the given adapter position and returns the next activity intent
     * started on the application, or null when the click started none.
     */
    private Intent clickMenu(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.main_menu_list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void gridEntriesStartTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before start(), so entries 0 and 2, which are
        // blocked without them in the next test, start their screens.
        shadowOf(app).grantPermissions(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();

        assertEquals("com.android.secureguard.ui.clear.ClearActivity", clickMenu(activity, 0).getComponent().getClassName());
        assertEquals("com.android.wechatclean.activity.WeChatSpecialActivity", clickMenu(activity, 1).getComponent().getClassName());
        assertEquals("com.android.secureguard.ui.appmanager.AppManagerActivity", clickMenu(activity, 2).getComponent().getClassName());
        assertEquals("com.zfdang.touchhelper.TouchHelperActivity", clickMenu(activity, 3).getComponent().getClassName());
    }

    @Test
    public void storageEntriesOnlyToastWithoutPermission() {
        MainActivity activity = start();
        // Without the permissions, start() requests them, with write storage second in the
        // request.
        assertEquals(permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        // Draining that request's intent here means clickMenu later sees only what the grid
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();  // the permission request

        // Without storage permission, entries 0 and 2 start nothing, and entry 0 also shows the
        // permission toast.
        assertNull(clickMenu(activity, 0));
        assertEquals("请打开存储空间权限", ShadowToast.getTextOfLatestToast());
        assertNull(clickMenu(activity, 2));
    }
}
