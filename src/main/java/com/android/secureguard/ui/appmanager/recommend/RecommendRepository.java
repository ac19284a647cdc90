/*
 * Fetches the recommendation list over OkHttp from an address kept in the default preferences,
 * with a string resource as fallback. Gson parses the JSON body into a list of Data objects. Each
 * object is wrapped in its own AppDetailResponse and passed to the callback one at a time.
 * ReportHelper shares the same client and address.
 */
package com.android.secureguard.ui.appmanager.recommend;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.secureguard.R;
import com.android.secureguard.libcommon.BaseApplication;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the recommended apps from the recommendation server.
 */
public class RecommendRepository {

    /** The setting that holds the recommendation server's address. */
    public static final String SERVER_SETTING = "recommend_server";

    /**
     * ReportHelper uses this client too, so both share one connection pool.
     */
    static final OkHttpClient client = new OkHttpClient();

    public interface ResultCallback2 {
        void onResult(AppDetailResponse result);
    }

    private static class ListResponse {
        List<AppDetailResponse.Data> data;
    }

    static String getServerUrl() {
        Context context = BaseApplication.getContext();
        // The address is joined directly with paths such as "recommend/list", so a saved value
        // must end with a slash.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SERVER_SETTING, context.getString(R.string.recommend_server_url));
    }

    /**
     * Fetches the list in the background and calls back once per app, on a background thread.
     */
    public void loadRecommendList(final ResultCallback2 callback) {
        Request request = new Request.Builder().url(getServerUrl() + "recommend/list").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A failed request is only logged, and the callback is never called.
                Log.w("RecommendRepository", "recommendations not loaded", e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ListResponse list = new Gson().fromJson(response.body().string(), ListResponse.class);
                // An empty body, or one without a data array, ends without any callback.
                if (list == null || list.data == null) {
                    return;
                }
                for (AppDetailResponse.Data data : list.data) {
                    AppDetailResponse result = new AppDetailResponse();
                    result.data = data;
                    callback.onResult(result);
                }
            }
        });
    }
}
