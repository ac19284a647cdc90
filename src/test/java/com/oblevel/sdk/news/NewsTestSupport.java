/*
 * Helpers shared by the news tests. They open MainActivity on its Find tab, then reach the
 * TabLayout, the NewsFragment inside the navigation host and the list of the page now shown. Most
 * helpers give null or 0 before the screen has loaded, so that waitUntil can poll them. Two
 * helpers use reflection on private fields: beans reads the adapter's mList, and pullToRefresh
 * calls SwipeRefreshLayout's listener. withText and inWindows search view trees for a label or an
 * id.
 */
package com.oblevel.sdk.news;

import static com.android.secureguard.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.secureguard.MainActivity;
import com.android.secureguard.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblevel.sdk.news.data.bean.BaseBean;
import com.oblevel.sdk.news.data.bean.NewsBaseBean;
import com.oblevel.sdk.news.ui.NewsFragment;
import com.oblevel.sdk.news.view.recyclerview2.LoadStatus;
import com.oblevel.sdk.news.view.recyclerview2.RecyclerView2;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

/** Driving the Find tab's news screen as a user does. */
final class NewsTestSupport {

    /**
     * The path is relative, so it resolves against the working directory of the test run.
     */
    static final File NEWS_DATA = new File("stubs/data/news.json");

    /** A copy of the news data file, changed. */
    static File newsData(Consumer<JsonObject> change) throws Exception {
        // Reads the whole file as UTF-8 and hands the parsed object to change, which edits it in
        // place. The result goes to a new temporary file, so NEWS_DATA itself is never altered.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(NEWS_DATA.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        File file = File.createTempFile("news", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static JsonObject config(JsonObject data) {
        return data.getAsJsonObject("config");
    }

    static JsonObject sourceKey(JsonObject data, int index) {
        // Gives element index of config.sourceKey as an object. An index past the array's end
        // throws.
        return config(data).getAsJsonArray("sourceKey").get(index).getAsJsonObject();
    }

    static ActivityController<MainActivity> openFindTab() {
        // setup takes the activity through create, start and resume before the click on
        // navigation_find. The controller is returned so a test can open a second, independent
        // MainActivity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.navigation_find).performClick();
        return controller;
    }

    static TabLayout tabs(MainActivity activity) {
        return activity.findViewById(com.oblevel.sdk.news.R.id.news_tabs);
    }

    static NewsFragment newsFragment(MainActivity activity) {
        // Searches the children of the navigation host fragment and gives null if no NewsFragment
        // is among them.
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
            if (fragment instanceof NewsFragment) {
                return (NewsFragment) fragment;
            }
        }
        return null;
    }

    /** The list of the page on screen, once it has rows. */
    static RecyclerView2 list(MainActivity activity) {
        NewsFragment news = newsFragment(activity);
        if (news == null) {
            return null;
        }
        for (Fragment page : news.getChildFragmentManager().getFragments()) {
            // The first child page whose user-visible hint is set and that has a view counts as
            // the page on screen.
            if (page.getUserVisibleHint() && page.getView() != null) {
                return page.getView().findViewById(com.oblevel.sdk.news.R.id.sub_recyclerView);
            }
        }
        return null;
    }

    static int rows(MainActivity activity) {
        RecyclerView2 list = list(activity);
        // Gives 0 while there is no list or adapter, so it can be polled before anything has
        // loaded.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Opens tab index and waits for its first page. */
    static RecyclerView2 showTab(MainActivity activity, int index) {
        waitUntil(() -> tabs(activity) != null && tabs(activity).getTabCount() > index);
        tabs(activity).getTabAt(index).select();
        // Waits for the first row to be bound, not just counted, so callers can read view holders
        // at once.
        waitUntil(() -> rows(activity) > 0 && list(activity).findViewHolderForAdapterPosition(0) != null);
        return list(activity);
    }

    @SuppressWarnings("unchecked")
    static List<BaseBean> beans(RecyclerView list) throws Exception {
        // getDeclaredField searches only the adapter's own class, so mList must be declared there
        // and not inherited. The list returned is the adapter's own field value, not a copy.
        Field field = list.getAdapter().getClass().getDeclaredField("mList");
        field.setAccessible(true);
        return (List<BaseBean>) field.get(list.getAdapter());
    }

    static String title(RecyclerView list, int position) throws Exception {
        return ((NewsBaseBean) beans(list).get(position)).getTitle();
    }

    static View row(RecyclerView list, int position) {
        // Scrolls and idles so the row at position is laid out before its holder is read. It
        // throws if the row is still not bound.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A pull past the refresh distance ends in the refresh layout calling its listener; the pull's
     * animation does not run here, so the listener is called as the layout would. Waits for the
     * refresh to end.
     */
    static void pullToRefresh(RecyclerView list) throws Exception {
        Field field = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        // The list's direct parent must be a SwipeRefreshLayout, or this cast throws.
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout = (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) list.getParent();
        // Refreshing is set to true first, so the wait below lasts until the app's code turns it
        // off. Without it, the wait would pass at once.
        layout.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) field.get(layout)).onRefresh();
        waitUntil(() -> !layout.isRefreshing());
    }

    /** Scrolls to the end, which asks for the next page. */
    static void scrollToEnd(RecyclerView2 list) {
        // The 100 000 px distance is far beyond any list here. The layout manager stops at the
        // last row.
        list.scrollBy(0, 100_000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForFooter(MainActivity activity, LoadStatus status) {
        // Polls the footer state of the list on screen. That list must already exist, or the poll
        // throws.
        waitUntil(() -> list(activity).getLoadStatus() == status);
    }

    static View withText(View view, String text) {
        // Searches depth first, checking a view before its children, and gives the first view
        // whose whole text equals text. Partial matches never count, and null means no match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A view with this id in any window, such as a popup's. */
    static View inWindows(int id) {
        // Walks the root view of every window registered with WindowManagerGlobal and gives the
        // first match that is shown. A view with the id that is hidden is skipped.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View found = root.findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }
}
