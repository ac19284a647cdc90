/*
 * Robolectric tests for the news feed on MainActivity's find tab, served by a NewsServer started
 * from a news-data file. NewsTestSupport helpers open the tab, show a channel by index, pull to
 * refresh, scroll to the end, and read rows, beans and titles. The tests cover paging and footer
 * end states, token renewal, ad placement, click, read and show reporting, the dislike flow, and
 * the captcha shown once the configured click limit is reached. NewsServer records each request
 * body by path. Tests poll those records with waitUntil, since reports arrive after the triggering
 * call returns.
 */
package com.oblevel.sdk.news;

import static com.android.secureguard.AppTestSupport.newsServer;
import static com.android.secureguard.AppTestSupport.waitUntil;
import static com.oblevel.sdk.news.NewsTestSupport.NEWS_DATA;
import static com.oblevel.sdk.news.NewsTestSupport.beans;
import static com.oblevel.sdk.news.NewsTestSupport.list;
import static com.oblevel.sdk.news.NewsTestSupport.openFindTab;
import static com.oblevel.sdk.news.NewsTestSupport.pullToRefresh;
import static com.oblevel.sdk.news.NewsTestSupport.row;
import static com.oblevel.sdk.news.NewsTestSupport.rows;
import static com.oblevel.sdk.news.NewsTestSupport.scrollToEnd;
import static com.oblevel.sdk.news.NewsTestSupport.showTab;
import static com.oblevel.sdk.news.NewsTestSupport.title;
import static com.oblevel.sdk.news.NewsTestSupport.waitForFooter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.android.secureguard.MainActivity;
import com.google.gson.JsonParser;
import com.oblevel.sdk.captcha.widget.CaptchaBaseDialog;
import com.oblevel.sdk.news.data.bean.NewsBean;
import com.oblevel.sdk.news.ui.WebViewActivity;
import com.oblevel.sdk.news.data.bean.AdroiAdBean;
import com.oblevel.sdk.news.data.bean.BaiduNewsBean;
import com.oblevel.sdk.news.data.bean.BytedanceAdExpressBean;
import com.oblevel.sdk.news.view.recyclerview2.LoadStatus;
import com.oblevel.sdk.news.view.recyclerview2.RecyclerView2;

import java.io.File;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /** First page, a refresh, a second page, then the end of the data, shown as the footer's end. */
    private static void pagesThrough(MainActivity activity, int tab, String first, String refreshed, String second, LoadStatus end) throws Exception {
        RecyclerView2 list = showTab(activity, tab);
        assertEquals(first, title(list, 0));
        // After a refresh the first row must carry the refreshed title, showing that the refresh
        // replaced the first page.
        pullToRefresh(list);
        assertTrue(titleIs(activity, refreshed));
        // Row count before paging; the wait below ends once a further page has been appended.
        int pageRows = rows(activity);
        scrollToEnd(list(activity));
        waitUntil(() -> rows(activity) > pageRows);
        // The second page's title may sit anywhere among the beans, so any NewsBaseBean with that
        // title is enough.
        assertTrue(NewsTestSupport.beans(list(activity)).stream().anyMatch(b -> b instanceof com.oblevel.sdk.news.data.bean.NewsBaseBean
                && second.equals(((com.oblevel.sdk.news.data.bean.NewsBaseBean) b).getTitle())));
        // If the second page did not already end the data, one more scroll must bring the footer
        // to the expected end status.
        if (list(activity).getLoadStatus() != end) {
            scrollToEnd(list(activity));
            waitForFooter(activity, end);
        }
    }

    /**
     * Treats an empty list, or any exception while reading the first title, as a mismatch, so the
     * caller gets false instead of an error.
     */
    private static boolean titleIs(MainActivity activity, String title) {
        try {
            return rows(activity) > 0 && title.equals(title(list(activity), 0));
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void baiduThroughTheSdkServerPagesAndEnds() throws Exception {
        newsServer(NEWS_DATA);
        pagesThrough(openFindTab().get(), 0, "城市地铁新线今日开通运营", "图书馆延长夜间开放时间", "河道治理让城市更美", LoadStatus.STATUS_NO_MORE_DATA);
    }

    /** Baidu asked directly, with no configured token, and with the app id that tokens come with. */
    private static File baiduDirect(String appId) throws Exception {
        return NewsTestSupport.newsData(data -> {
            NewsTestSupport.sourceKey(data, 0).addProperty("redirect", false);
            NewsTestSupport.sourceKey(data, 0).getAsJsonObject("config").addProperty("secret", "");
            NewsTestSupport.sourceKey(data, 0).getAsJsonObject("config").addProperty("appid", appId);
        });
    }

    @Test
    public void baiduDirectPagesAndRecoversFromAnExpiredToken() throws Exception {
        NewsServer server = newsServer(baiduDirect("sg-baidu-appsid"));
        MainActivity activity = openFindTab().get();
        pagesThrough(activity, 0, "城市地铁新线今日开通运营", "图书馆延长夜间开放时间", "河道治理让城市更美", LoadStatus.STATUS_NO_MORE_DATA);
        // Paging and refreshing through the whole first run needed only one token request.
        assertEquals(1, server.requests("api/newstoken").size());

        int listCalls = server.requests("baidu/api/v2/data/list").size();
        // After the server expires its tokens, the next refresh still sends one list request and
        // fetches no new token. The refresh after that fetches a second token and makes one more
        // list request.
        server.expireTokens();
        pullToRefresh(list(activity));
        assertEquals(listCalls + 1, server.requests("baidu/api/v2/data/list").size());
        assertEquals(1, server.requests("api/newstoken").size());
        pullToRefresh(list(activity));
        waitUntil(() -> server.requests("api/newstoken").size() == 2 && server.requests("baidu/api/v2/data/list").size() == listCalls + 2);

        // A token fetched for another app id is used under that app id.
        server.reset(baiduDirect("sg-baidu-appsid-2"));
        pullToRefresh(list(activity));
        pullToRefresh(list(activity));
        // reset clears the recorded requests, so a count of two means both refreshes reached the
        // server, and the second of them carries the new app id as appsid.
        waitUntil(() -> server.requests("baidu/api/v2/data/list").size() == 2);
        assertEquals("sg-baidu-appsid-2", JsonParser.parseString(server.requests("baidu/api/v2/data/list").get(1))
                .getAsJsonObject().get("appsid").getAsString());
    }

    @Test
    public void toutiaoStreamsAndStopsRetryingABadToken() throws Exception {
        NewsServer server = newsServer(NEWS_DATA);
        MainActivity activity = openFindTab().get();
        pagesThrough(activity, 2, "国产大飞机完成新一轮试飞", "跑步前后该怎么拉伸", "读书打卡：本月推荐书单", LoadStatus.STATUS_NO_MORE_DATA);
        // Stream requests so far, to measure what one refresh adds.
        int calls = server.requests("toutiao/data/stream/v3/").size();

        server.expireTokens();
        pullToRefresh(list(activity));
        // With expired tokens, one refresh makes exactly three stream requests and then stops.
        assertEquals(calls + 3, server.requests("toutiao/data/stream/v3/").size());
    }

    @Test
    public void feedLoadsWhileTheNetworkHasNoCapabilities() throws Exception {
        newsServer(NEWS_DATA);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected, with no capabilities to read yet, as during a switch between networks.
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), null);
        // The test passes if tab 2 still shows its feed while the active network reports no
        // capabilities.
        showTab(openFindTab().get(), 2);
    }

    @Test
    public void baiduSdkPagesAndEnds() throws Exception {
        newsServer(NEWS_DATA);
        pagesThrough(openFindTab().get(), 3, "一分钟看懂理财基础", "过敏季如何防护", "生活小常识（第3则）",
                // An empty page is an error to the Baidu content source, so its end shows as a failed load.
                LoadStatus.STATUS_LOAD_FAILED);
    }

    @Test
    public void adsFillTheirConfiguredPositions() throws Exception {
        NewsServer server = newsServer(NEWS_DATA);
        MainActivity activity = openFindTab().get();
        RecyclerView2 list = showTab(activity, 0);
        // Tab 0's first page fills eight rows, with ads at indexes 2 and 5.
        waitUntil(() -> rows(activity) == 8);
        assertTrue(((BaiduNewsBean) beans(list).get(2)).isAd());
        assertTrue(beans(list).get(5) instanceof BytedanceAdExpressBean);
        assertTrue(NewsTestSupport.withText(row(list, 5), "广告 · 穿山甲 tt-feed #1") != null);
        // Shown again in another row, the ad moves there.
        FrameLayout other = new FrameLayout(activity);
        ((BytedanceAdExpressBean) beans(list).get(5)).onShow(other, reason -> Unit.INSTANCE);
        assertTrue(NewsTestSupport.withText(other, "广告 · 穿山甲 tt-feed #1") != null);
        // The ad's show is reported to api/adveraction with a show action.
        waitUntil(() -> server.requests("api/adveraction").stream().anyMatch(r -> r.contains("\"action\":\"show\"")));

        list = showTab(activity, 2);
        RecyclerView2 toutiao = list;
        // Tab 2's page has six rows, with an AdroiAdBean at index 3.
        waitUntil(() -> rows(activity) == 6);
        assertEquals("Adroi 推广 · adroi-feed #1", ((AdroiAdBean) beans(toutiao).get(3)).getTitle());
    }

    /**
     * Drains started activities until one targets WebViewActivity, skipping all others; the array
     * carries the match out of the lambda, which cannot assign a local.
     */
    private static Intent nextPageOpened() {
        Intent[] opened = new Intent[1];
        waitUntil(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
                    opened[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return opened[0];
    }

    @Test
    public void tappingAnItemOpensItsPageAndMarksItRead() throws Exception {
        NewsServer server = newsServer(NEWS_DATA);
        MainActivity activity = openFindTab().get();
        RecyclerView2 list = showTab(activity, 0);
        // The detail URL is taken before the click, to compare with the bean passed in the intent
        // and with the URL the page loads.
        String url = ((BaiduNewsBean) beans(list).get(0)).getDetailUrl();
        row(list, 0).performClick();

        Intent intent = nextPageOpened();
        assertEquals(url, ((NewsBean) intent.getParcelableExtra("bean")).getDetailUrl());
        // A read item's title is dimmed to alpha 0.5.
        assertEquals(0.5f, row(list, 0).findViewById(com.oblevel.sdk.news.R.id.title).getAlpha(), 0);
        waitUntil(() -> server.requests("api/newsaction").stream().anyMatch(r -> r.contains("\"action\":\"click\"")));

        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        assertEquals(url, shadowOf((WebView) page.get().findViewById(com.oblevel.sdk.news.R.id.web_view)).getLastLoadedUrl());
        // Pausing the page sends the read report.
        page.pause();
        waitUntil(() -> server.requests("api/newsaction").stream().anyMatch(r -> r.contains("\"action\":\"read\"")));
    }

    @Test
    public void dislikeRemovesTheRowAndReportsIt() throws Exception {
        NewsServer server = newsServer(NEWS_DATA);
        MainActivity activity = openFindTab().get();
        RecyclerView2 list = showTab(activity, 0);
        // Row count and second title before the dislike, to check that the first row is gone and
        // the rest moved up.
        int before = rows(activity);
        String second = title(list, 1);
        row(list, 0).findViewById(com.oblevel.sdk.news.R.id.close_item).performClick();
        // The commit button is found among open windows, and the checkbox that is the first child
        // of its parent is checked before committing.
        View commit = NewsTestSupport.inWindows(com.oblevel.sdk.news.R.id.oblevel_dislike_commit);
        ((CheckBox) ((ViewGroup) commit.getParent()).getChildAt(0)).setChecked(true);
        commit.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(before - 1, rows(activity));
        assertEquals(second, title(list(activity), 0));
        // The first row showed an item without an image; now its item has one.
        assertEquals(View.VISIBLE, row(list(activity), 0).findViewById(com.oblevel.sdk.news.R.id.image).getVisibility());
        // A toast confirms the dislike, and it is reported once to baidu/report/100.
        assertEquals("将减少此类内容推荐", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> server.requests("baidu/report/100").size() == 1);
    }

    @Test
    public void requestsAndShowsAreReported() throws Exception {
        NewsServer server = newsServer(NEWS_DATA);
        MainActivity activity = openFindTab().get();
        RecyclerView2 list = showTab(activity, 0);
        waitUntil(() -> rows(activity) == 8);
        row(list, 7);  // every row of the page has been shown
        // Both a successful apply report and a show report are expected, and the first show report
        // lists five items in newsList.
        waitUntil(() -> server.requests("api/newsaction").stream().anyMatch(r -> r.contains("\"action\":\"apply\"") && r.contains("\"result\":\"success\"")));
        waitUntil(() -> server.requests("api/newsaction").stream().anyMatch(r -> r.contains("\"action\":\"show\"")));
        String shows = server.requests("api/newsaction").stream().filter(r -> r.contains("\"action\":\"show\"")).findFirst().get();
        assertEquals(5, JsonParser.parseString(shows).getAsJsonObject().getAsJsonArray("newsList").size());
    }

    @Test
    public void pastTheLimitTheCaptchaComesFirst() throws Exception {
        // The limit rule allows one click per 7200 seconds, so the second item opened is over the
        // limit.
        newsServer(NewsTestSupport.newsData(data -> NewsTestSupport.config(data).getAsJsonObject("limitRules")
                .add("rules", JsonParser.parseString("[{\"seconds\":7200,\"limit\":1}]"))));
        MainActivity activity = openFindTab().get();
        RecyclerView2 list = showTab(activity, 0);
        row(list, 0).performClick();
        // The first click opens its page normally, and nextPageOpened drains that start so the
        // peek below sees only new ones.
        nextPageOpened();

        row(list, 1).performClick();
        // The second click shows the captcha dialog and starts nothing; the dialog's positive
        // button then opens row 1's page.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CaptchaBaseDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(((BaiduNewsBean) beans(list).get(1)).getDetailUrl(), ((NewsBean) nextPageOpened().getParcelableExtra("bean")).getDetailUrl());
    }
}
