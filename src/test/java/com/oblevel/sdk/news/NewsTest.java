/*
 * Robolectric tests of the Find tab's news screen, run against a local news server. They check the
 * tabs read from the served configuration and the IP recorded while loading them, and that the
 * tabs show again after leaving Find and coming back. They also check the failure hint whose retry
 * loads the tabs once the server is back up, Gson's reading of enums and sources, and the local
 * tab's title taken from a located and geocoded city.
 */
package com.oblevel.sdk.news;

import static com.android.secureguard.AppTestSupport.newsServer;
import static com.android.secureguard.AppTestSupport.waitUntil;
import static com.oblevel.sdk.news.NewsTestSupport.NEWS_DATA;
import static com.oblevel.sdk.news.NewsTestSupport.openFindTab;
import static com.oblevel.sdk.news.NewsTestSupport.tabs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.android.secureguard.MainActivity;
import com.android.secureguard.R;
import com.google.gson.Gson;
import com.oblevel.sdk.news.data.model.baidu.BaiduRequest;
import com.oblevel.sdk.news.data.model.baidu.BaiduResponse;
import com.oblevel.sdk.news.data.model.oblevel.Action;
import com.oblevel.sdk.news.utils.SdkAppInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import com.amap.api.location.LocationTestSupport;

import standin.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    static View hint(MainActivity activity) {
        // Gives the news hint view, or null while it is not in the activity's layout.
        return activity.findViewById(com.oblevel.sdk.news.R.id.news_hint_view);
    }

    @Test
    public void findTabShowsTheConfiguredTabs() throws Exception {
        newsServer(NEWS_DATA);
        // The IP is cleared first, so the assertion below shows that loading the tabs set it.
        SdkAppInstance.INSTANCE.setIp(null);
        MainActivity activity = openFindTab().get();
        waitUntil(() -> tabs(activity) != null && tabs(activity).getTabCount() == 6);
        assertEquals("127.0.0.1", SdkAppInstance.INSTANCE.getIp());
        assertEquals("推荐", tabs(activity).getTabAt(0).getText().toString());
        assertEquals("头条", tabs(activity).getTabAt(2).getText().toString());
        assertEquals("小视频", tabs(activity).getTabAt(5).getText().toString());

        // Back from another tab, the Find tab shows its news again.
        activity.findViewById(R.id.navigation_home).performClick();
        // The home screen counts as shown once its menu list exists. Only then is Find opened
        // again.
        waitUntil(() -> activity.findViewById(R.id.main_menu_list) != null);
        activity.findViewById(R.id.navigation_find).performClick();
        // isShown must be true, not just the count of six, because the tabs of the earlier view
        // could still exist while hidden.
        waitUntil(() -> tabs(activity) != null && tabs(activity).isShown() && tabs(activity).getTabCount() == 6);
    }

    @Test
    public void serverDownShowsRetryThatLoadsTabs() throws Exception {
        NewsServer server = newsServer(NEWS_DATA);
        // The server is down before the activity opens, so the first load fails and the hint shows
        // the failure text.
        server.setDown(true);
        MainActivity activity = openFindTab().get();
        waitUntil(() -> hint(activity) != null && hint(activity).isShown() && NewsTestSupport.withText(hint(activity), "网络不给力，加载失败") != null);

        server.setDown(false);
        // The retry must load all six tabs after the server is back up.
        NewsTestSupport.withText(hint(activity), "重试").performClick();
        waitUntil(() -> tabs(activity).getTabCount() == 6);
    }

    @Test
    public void enumsAndSourcesReadFromJson() {
        Gson gson = SdkAppInstance.INSTANCE.getGson();
        // The Action enum is read from the lowercase string "click", and ContentType is read from
        // the bare number 6.
        assertEquals(Action.CLICK, gson.fromJson("\"click\"", Action.class));
        assertEquals(BaiduRequest.ContentType.SMALL_VIDEO, gson.fromJson("6", BaiduRequest.ContentType.class));
        // A source that is not text is skipped, and the fields after it are still read.
        assertEquals("标题", gson.fromJson("{\"source\":7,\"title\":\"标题\"}", BaiduResponse.Item.Data.class).getTitle());
    }

    @Test
    public void localTabIsTitledWithTheLocatedCity() throws Exception {
        newsServer(NEWS_DATA);
        // Grants both location permissions and makes the network provider report a fresh
        // last-known fix near 30.27, 120.15. The geocoder returns "杭州市" for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(30.27);
        location.setLongitude(120.15);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        LocationTestSupport.geocodesTo("杭州市");

        MainActivity activity = openFindTab().get();
        // Tab 1 must be titled "杭州", the geocoded name without its final 市.
        waitUntil(() -> tabs(activity) != null && tabs(activity).getTabCount() == 6
                && "杭州".equals(tabs(activity).getTabAt(1).getText().toString()));
    }
}
