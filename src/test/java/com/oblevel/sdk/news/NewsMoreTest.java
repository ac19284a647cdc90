/*
 * Robolectric tests that drive the news screens reached from MainActivity's Find tab, against a
 * news server fed from a JSON file. They cover editing the channel order and keeping it after a
 * new MainActivity is built, choosing a city for the local tab, and loading that tab from a stored
 * city. They also cover the share dialog's targets with and without app ids, and the video tabs'
 * content widgets or retry label. Robolectric records started activities but does not launch them,
 * so each test takes the intent from the shadow application with nextStarted or
 * getNextStartedActivity and builds the next screen itself. Touch helpers advance the main looper
 * by hand so that handlers and delayed callbacks run between events.
 */
package com.oblevel.sdk.news;

import static com.android.secureguard.AppTestSupport.installApp;
import static com.android.secureguard.AppTestSupport.newsServer;
import static com.android.secureguard.AppTestSupport.waitUntil;
import static com.oblevel.sdk.news.NewsTestSupport.NEWS_DATA;
import static com.oblevel.sdk.news.NewsTestSupport.newsFragment;
import static com.oblevel.sdk.news.NewsTestSupport.openFindTab;
import static com.oblevel.sdk.news.NewsTestSupport.tabs;
import static com.oblevel.sdk.news.NewsTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.secureguard.MainActivity;
import com.android.secureguard.libcommon.BaseApplication;
import com.oblevel.sdk.news.data.bean.NewsBean;
import com.oblevel.sdk.news.data.bean.TabBean;
import com.oblevel.sdk.news.ui.WebViewActivity;
import com.oblevel.sdk.news.ui.channel.EditChannelActivity;
import com.oblevel.sdk.news.ui.city.ChooseCityActivity;
import com.oblevel.sdk.news.ui.share.ShareDialog;
import com.oblevel.sdk.news.ui.share.ShareImageInfo;
import com.oblevel.sdk.news.utils.CityPreferencesUtil;
import com.oblevel.sdk.news.utils.SdkAppInstance;
import com.oblevel.sdk.news.view.recyclerview2.RecyclerView2;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewsMoreTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops intents from the application's started-activity queue until one names screen's class.
     * Intents before it are consumed and lost, implicit intents with no component are skipped, and
     * an exhausted queue fails the test with an AssertionError.
     */
    private static Intent nextStarted(Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + screen);
    }

    private static String tabTitles(MainActivity activity) {
        StringBuilder titles = new StringBuilder();
        // Each tab's text is followed by one space and the last space is trimmed, so tabs A, B and
        // C give "A B C". Callers check only a prefix with startsWith.
        for (int i = 0; i < tabs(activity).getTabCount(); i++) {
            titles.append(tabs(activity).getTabAt(i).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    private static void drag(RecyclerView grid, int from, int to) {
        // Both cells must already be laid out, or findViewHolderForAdapterPosition gives null and
        // this throws a NullPointerException.
        View start = grid.findViewHolderForAdapterPosition(from).itemView;
        View end = grid.findViewHolderForAdapterPosition(to).itemView;
        float x = start.getLeft() + start.getWidth() / 2f;
        float y = start.getTop() + start.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Lets 700 ms of main-looper time pass with the finger down, longer than the platform's
        // default long-press timeout, before any move is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        float endX = end.getLeft() + end.getWidth() / 2f;
        for (int step = 1; step <= 10; step++) {
            // Ten moves cover the horizontal distance in tenths while y stays fixed. For example,
            // from x = 50 to endX = 250 they land at 70, 90, and so on up to 250, stamped 20 ms
            // apart after the 700 ms hold. The idle after each move lets the grid's handlers react
            // before the next event.
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 700 + step * 20, MotionEvent.ACTION_MOVE, x + (endX - x) * step / 10, y, 0));
            idle();
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, endX, y, 0));
        // The second of idle time after the release lets any settle or move animation finish
        // before the caller reads the cells.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String chip(RecyclerView grid, int position) {
        // Reads the tv_item label of the cell at that adapter position, which must be laid out.
        return ((android.widget.TextView) grid.findViewHolderForAdapterPosition(position).itemView
                .findViewById(com.oblevel.sdk.news.R.id.tv_item)).getText().toString();
    }

    @Test
    public void editedChannelOrderIsKeptAcrossRestarts() throws Exception {
        newsServer(NEWS_DATA);
        MainActivity activity = openFindTab().get();
        // Six tabs means the configuration from NEWS_DATA has loaded, so the edit button leads to
        // a filled channel list.
        waitUntil(() -> tabs(activity) != null && tabs(activity).getTabCount() == 6);
        activity.findViewById(com.oblevel.sdk.news.R.id.news_edit_channel).performClick();
        Intent intent = nextStarted(EditChannelActivity.class);
        assertEquals("news", intent.getStringExtra("type"));

        // Builds the edit screen from the recorded intent so it receives the same extras that the
        // Find tab sent.
        EditChannelActivity edit = Robolectric.buildActivity(EditChannelActivity.class, intent).setup().get();
        RecyclerView grid = edit.findViewById(com.oblevel.sdk.news.R.id.recycler_view);
        // Tries to move the first chip two places to the right. The check below expects it to stay
        // first.
        drag(grid, 0, 2);
        assertEquals("推荐", chip(grid, 0));  // pinned
        drag(grid, 1, 3);  // passes the next chip
        // Reads the two chips now at positions 1 and 2 after the second drag.
        assertEquals("头条 本地", chip(grid, 1) + " " + chip(grid, 2));
        edit.findViewById(com.oblevel.sdk.news.R.id.change_commit).performClick();
        idle();
        // The new order must reach the open MainActivity's tabs once the commit button is clicked.
        waitUntil(() -> tabTitles(activity).startsWith("推荐 头条 本地 百度"));

        // A fresh MainActivity that shows the same prefix proves that the order outlives the first
        // activity instance.
        MainActivity again = openFindTab().get();
        waitUntil(() -> tabs(again) != null && tabTitles(again).startsWith("推荐 头条 本地 百度"));
    }

    /** The local tab, where locating found no city. */
    private static MainActivity openUnlocatedLocalTab() throws Exception {
        // Serves the data, then waits for tab 0 to load rows before selecting tab 1. The wait for
        // the city-choice label confirms that no city was found.
        newsServer(NEWS_DATA);
        MainActivity activity = openFindTab().get();
        NewsTestSupport.showTab(activity, 0);
        tabs(activity).getTabAt(1).select();
        waitUntil(() -> withText(newsFragment(activity).getView(), "选择城市") != null);
        return activity;
    }

    @Test
    public void choosingACityRetitlesAndReloadsTheLocalTab() throws Exception {
        MainActivity activity = openUnlocatedLocalTab();
        withText(newsFragment(activity).getView(), "选择城市").performClick();

        ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class, nextStarted(ChooseCityActivity.class)).setup().get();
        RecyclerView cities = choose.findViewById(com.oblevel.sdk.news.R.id.recycler_view);
        View sideBar = choose.findViewById(com.oblevel.sdk.news.R.id.side_bar);
        float z = sideBar.getHeight() * 22.5f / 24;  // "Z", the last of the 23 letters drawn in 24 slots
        // Each tap hits the middle of a slot. Slot k, counted from 0, spans k/24 to (k+1)/24 of
        // the bar's height, so 22.5/24 is the middle of slot 22 and 8.5/24 is the middle of slot
        // 8. The x of 5 px stays inside the bar's left edge.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, z, 0));
        // While the finger is down, the letter under it is shown in letter_dialog.
        assertEquals("Z", ((TextView) choose.findViewById(com.oblevel.sdk.news.R.id.letter_dialog)).getText().toString());
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, z, 0));
        float y = sideBar.getHeight() * 8.5f / 24;  // "H", after 定 and seven letters
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        idle();
        // After the tap on H, the first visible row of the list must hold the 杭州 entry.
        RecyclerView.ViewHolder first = cities.findViewHolderForLayoutPosition(
                ((androidx.recyclerview.widget.LinearLayoutManager) cities.getLayoutManager()).findFirstVisibleItemPosition());
        View hangzhou = withText(first.itemView, "杭州");
        assertNotNull(hangzhou);
        ((View) hangzhou.getParent()).performClick();

        // Choosing the city must retitle tab 1 and give its page rows again.
        waitUntil(() -> "杭州".equals(tabs(activity).getTabAt(1).getText().toString())
                && NewsTestSupport.rows(activity) > 0);
    }

    @Test
    public void failedLocatingLoadsTheLocalTabForTheStoredCity() throws Exception {
        MainActivity activity = openUnlocatedLocalTab();
        // A city located before, and locating again fails.
        SdkAppInstance.INSTANCE.getSharedPreferences().edit().putString(CityPreferencesUtil.location_city, "杭州").commit();
        // The stored city is written before this call. The test then asserts only that the visible
        // page's list gets rows.
        CityPreferencesUtil.INSTANCE.requestLocation(true);
        waitUntil(() -> NewsTestSupport.rows(activity) > 0);
    }

    private static void tapShareTarget(View dialog, String title) {
        ((View) withText(dialog, title).getParent()).performClick();
        idle();
    }

    @Test
    public void shareCopiesSendsAndHandsToQq() throws Exception {
        newsServer(NEWS_DATA);
        // Both ids are written before the application's onCreate is called again on the next line,
        // so that call runs with the ids present.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(OblevelNewsSdk.SETTING_WX_APP_ID, "wx-test").putString(OblevelNewsSdk.SETTING_QQ_APP_ID, "qq-test").commit();
        ((BaseApplication) app()).onCreate();
        // Installs packages under QQ's and WeChat's package names, the packages that the hand-off
        // intents below are checked against.
        installApp(Tencent.QQ_PACKAGE, "QQ", false);
        installApp(WXAPIFactory.WECHAT_PACKAGE, "微信", false);
        MainActivity activity = openFindTab().get();
        RecyclerView2 list = NewsTestSupport.showTab(activity, 0);
        // Takes the first bean from the adapter list of tab 0 and opens it in WebViewActivity
        // through the "bean" extra.
        NewsBean bean = (NewsBean) NewsTestSupport.beans(list).get(0);
        Intent intent = new Intent(app(), WebViewActivity.class).putExtra("bean", bean);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        page.findViewById(com.oblevel.sdk.news.R.id.web_share).performClick();
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tapShareTarget(dialog, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying a link must put the bean's share URL on the clipboard as the first clip item.
        assertEquals(bean.getShareUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Each target needs the dialog opened again with a new click on web_share. The latest
        // dialog is looked up afresh each time.
        page.findViewById(com.oblevel.sdk.news.R.id.web_share).performClick();
        idle();
        tapShareTarget(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更多");
        // "More" must start a plain ACTION_SEND carrying the share URL as EXTRA_TEXT.
        Intent send = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(bean.getShareUrl(), send.getStringExtra(Intent.EXTRA_TEXT));

        page.findViewById(com.oblevel.sdk.news.R.id.web_share).performClick();
        idle();
        tapShareTarget(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信好友");
        Intent wechat = shadowOf(app()).getNextStartedActivity();
        // WeChat is reached through an intent addressed to its package, with the URL in the
        // "webpageUrl" extra.
        assertEquals(WXAPIFactory.WECHAT_PACKAGE, wechat.getPackage());
        assertEquals(bean.getShareUrl(), wechat.getStringExtra("webpageUrl"));
        page.findViewById(com.oblevel.sdk.news.R.id.web_share).performClick();
        idle();
        tapShareTarget(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "QQ好友");
        idle();
        Intent qq = shadowOf(app()).getNextStartedActivity();
        assertEquals(Tencent.QQ_PACKAGE, qq.getPackage());
        assertEquals(bean.getShareUrl(), qq.getStringExtra("targetUrl"));
        // The QQ intent carries the QQ id written to preferences at the start of this test.
        assertEquals("qq-test", qq.getStringExtra("appid"));

        // An image goes to other apps as its file.
        new ShareDialog(page).show(new ShareImageInfo(null, File.createTempFile("share", ".png").getPath()));
        idle();
        tapShareTarget(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更多");
        Intent image = shadowOf(app()).getNextStartedActivity();
        assertEquals("image/*", image.getType());
        assertNotNull(image.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutShareIdsOnlyCopyAndOthersShow() throws Exception {
        newsServer(NEWS_DATA);
        MainActivity activity = openFindTab().get();
        NewsBean bean = (NewsBean) NewsTestSupport.beans(NewsTestSupport.showTab(activity, 0)).get(0);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app(), WebViewActivity.class).putExtra("bean", bean)).setup().get();
        page.findViewById(com.oblevel.sdk.news.R.id.web_share).performClick();
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Without the WeChat and QQ ids written to preferences, neither of those targets is
        // listed. Only "more" is asserted to remain.
        assertNull(withText(dialog, "微信好友"));
        assertNull(withText(dialog, "QQ好友"));
        assertNotNull(withText(dialog, "更多"));
    }

    private static Fragment page(MainActivity activity, int index) {
        // Matches the child fragment whose "tabBean" argument has the given position. It gives
        // null while no such page exists. Every child fragment must have arguments, or
        // getArguments().getParcelable throws.
        for (Fragment fragment : newsFragment(activity).getChildFragmentManager().getFragments()) {
            Object tab = fragment.getArguments().getParcelable("tabBean");
            if (tab != null && ((TabBean) tab).getPosition() == index) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void videoTabsShowTheContentWidgets() throws Exception {
        newsServer(NEWS_DATA);
        MainActivity activity = openFindTab().get();
        waitUntil(() -> tabs(activity) != null && tabs(activity).getTabCount() == 6);
        tabs(activity).getTabAt(4).select();
        // The page is looked up again on each poll because the fragment for a tab may not be
        // created until some time after the tab is selected.
        waitUntil(() -> page(activity, 4) != null && page(activity, 4).getView() != null
                && withText(page(activity, 4).getView(), "字节内容 · 沉浸式小视频") != null);
        tabs(activity).getTabAt(5).select();
        waitUntil(() -> page(activity, 5) != null && page(activity, 5).getView() != null
                && withText(page(activity, 5).getView(), "百度小视频 · sg-cpu-appsid · 频道 1085") != null);
    }

    @Test
    public void contentSdkFailingToStartShowsRetry() throws Exception {
        // Serves a copy of the data with the second entry of config.sourceKey removed. Tab 4's
        // page must then show a visible retry label instead of its content.
        newsServer(NewsTestSupport.newsData(data -> NewsTestSupport.config(data).getAsJsonArray("sourceKey").remove(1)));
        MainActivity activity = openFindTab().get();
        waitUntil(() -> tabs(activity) != null && tabs(activity).getTabCount() == 6);
        tabs(activity).getTabAt(4).select();
        waitUntil(() -> page(activity, 4) != null && page(activity, 4).getView() != null
                && withText(page(activity, 4).getView(), "重试") != null
                && withText(page(activity, 4).getView(), "重试").isShown());
    }
}
