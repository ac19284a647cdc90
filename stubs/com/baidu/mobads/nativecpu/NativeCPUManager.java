package com.baidu.mobads.nativecpu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's content SDK (no registry serves it): loads a page of content items for an
 * app and channel from Baidu's content server, over HTTP, and answers on the main thread. The
 * server's address is the host's "baidu_api_server" setting (Baidu's address when unset); the
 * server answers {"code":0,"items":[...]}.
 */
public class NativeCPUManager {
    private static final String DEFAULT_SERVER = "https://cpu-openapi.baidu.com/";

    private final Activity activity;
    private final String appSid;
    private final CPUAdListener listener;
    private CPUAdRequest request;
    private int timeoutMillis = 10000;
    private int pageSize = 10;

    public interface CPUAdListener {
        void onAdError(String message, int code);

        void onAdClick();

        void onAdLoaded(List<IBasicCPUData> list);

        void onAdStatusChanged(String message);

        void onNoAd(String message, int code);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();
    }

    public NativeCPUManager(Activity activity, String appSid, CPUAdListener listener) {
        this.activity = activity;
        this.appSid = appSid;
        this.listener = listener;
    }

    public void setRequestParameter(CPUAdRequest request) {
        this.request = request;
    }

    public void setRequestTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void loadAd(int page, int channelId, boolean showAd) {
        String server = PreferenceManager.getDefaultSharedPreferences(activity).getString("baidu_api_server", DEFAULT_SERVER);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String user = request == null || request.customUserId == null ? "" : request.customUserId;
                URL url = new URL(server + "cpu/list?appsid=" + URLEncoder.encode(appSid, "UTF-8") + "&channel=" + channelId
                        + "&page=" + page + "&pageSize=" + pageSize + "&showAd=" + showAd + "&user=" + URLEncoder.encode(user, "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(timeoutMillis);
                connection.setReadTimeout(timeoutMillis);
                JSONObject body = new JSONObject(read(connection.getInputStream()));
                if (body.optInt("code", -1) != 0) {
                    main.post(() -> listener.onAdError(body.optString("msg"), body.optInt("code")));
                    return;
                }
                JSONArray items = body.optJSONArray("items");
                List<IBasicCPUData> list = new ArrayList<>();
                for (int i = 0; items != null && i < items.length(); i++) {
                    list.add(new Item(items.getJSONObject(i)));
                }
                main.post(() -> {
                    if (list.isEmpty()) {
                        listener.onNoAd("no content", 0);
                    } else {
                        listener.onAdLoaded(list);
                    }
                });
            } catch (Exception e) {
                main.post(() -> listener.onAdError(e.toString(), -1));
            }
        }, "NativeCPUManager").start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private class Item implements IBasicCPUData {
        private final JSONObject json;

        Item(JSONObject json) {
            this.json = json;
        }

        @Override
        public String getType() {
            return json.optString("type", "news");
        }

        @Override
        public List<String> getSmallImageUrls() {
            return strings(json.optJSONArray("smallImageUrls"));
        }

        @Override
        public List<String> getImageUrls() {
            return strings(json.optJSONArray("imageUrls"));
        }

        @Override
        public String getThumbUrl() {
            return json.optString("thumbUrl");
        }

        @Override
        public String getTitle() {
            return json.optString("title");
        }

        @Override
        public String getDesc() {
            return json.optString("desc");
        }

        @Override
        public String getBrandName() {
            return json.optString("brandName");
        }

        @Override
        public String getAuthor() {
            return json.optString("author");
        }

        @Override
        public int getDuration() {
            return json.optInt("duration");
        }

        @Override
        public int getPlayCounts() {
            return json.optInt("playCounts");
        }

        @Override
        public void handleClick(View view) {
            // Here a click only opens the item's url with a plain ACTION_VIEW intent, while
            // Baidu's SDK handles the click itself.
            listener.onAdClick();
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("url"))));
        }

        /**
         * This stub reports no impression here; Baidu's SDK records the item's show.
         */
        @Override
        public void onImpression(View view) {
        }
    }
}
