/*
 * Posts a small JSON object to the report path of the recommendation server. The object holds the
 * event name and the app's package name and display name, and goes through RecommendRepository's
 * client and address. The call runs asynchronously and nothing waits on it. A failure is only
 * logged.
 */
package com.android.secureguard.ui.appmanager.recommend;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Reports events about recommended apps to the recommendation server.
 */
public class ReportHelper {

    public static void reportEvent(String event, AppDetailResponse app) {
        JsonObject body = new JsonObject();
        body.addProperty("event", event);
        body.addProperty("pName", app.data.pName);
        body.addProperty("name", app.data.name);
        Request request = new Request.Builder()
                .url(RecommendRepository.getServerUrl() + "report")
                .post(RequestBody.create(body.toString(), MediaType.get("application/json; charset=utf-8")))
                .build();
        RecommendRepository.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.w("ReportHelper", event + " not reported", e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // The body is never read, so the response is closed to free its connection.
                response.close();
            }
        });
    }
}
