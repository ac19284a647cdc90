/*
 * Shows three cleanup categories that are matched by index across four parallel arrays: trash
 * type, row view, title and scan-path resource. onCreate titles each row and makes a click open
 * WeChatPreviewActivity with that row's type. onResume starts a background task that adds up the
 * folder sizes of each category's paths. It then writes the value and unit into the category's
 * row. All four arrays must keep the same length and order.
 */
package com.android.wechatclean.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.android.wechatclean.R;
import com.android.wechatclean.f.FileCleanupUtil;

import java.io.File;

/**
 * The WeChat clean overview: one row per category with the size of its files. A row opens the
 * category's file list.
 */
public class WeChatSpecialActivity extends Activity {
    private static final int[] TYPES = {FileCleanupUtil.TRASH_TYPE_CHAT_MEDIA, FileCleanupUtil.TRASH_TYPE_DOWNLOAD, FileCleanupUtil.TRASH_TYPE_SAVED_MEDIA};
    private static final int[] ROWS = {R.id.wechat_chat_media, R.id.wechat_download, R.id.wechat_saved_media};
    private static final int[] TITLES = {R.string.wechat_chat_media, R.string.wechat_download, R.string.wechat_saved_media};
    private static final int[] SCAN_PATHS = {R.array.wechat_scan_path_chat_media, R.array.wechat_scan_path_download, R.array.wechat_scan_path_saved_media};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_special);
        for (int i = 0; i < ROWS.length; i++) {
            // The type is copied into a final local, so each click listener keeps its own row's
            // type.
            final int type = TYPES[i];
            View row = findViewById(ROWS[i]);
            FileCleanupUtil.setTextViewText(row, R.id.category_title, getString(TITLES[i]));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(WeChatSpecialActivity.this, WeChatPreviewActivity.class);
                    intent.putExtra(FileCleanupUtil.EXTRA_TRASH_TYPE, type);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sizes are summed again each time, since a cleanup in a list changes them.
        new SizeTask().execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class SizeTask extends AsyncTask<Void, Void, long[]> {
        @Override
        protected long[] doInBackground(Void... params) {
            long[] sizes = new long[SCAN_PATHS.length];
            for (int i = 0; i < SCAN_PATHS.length; i++) {
                // A category's size is the sum of getFolderSize over every path that
                // buildScanPaths returns for its resource array.
                for (String path : WeChatPreviewActivity.buildScanPaths(getResources().getStringArray(SCAN_PATHS[i]))) {
                    sizes[i] += FileCleanupUtil.getFolderSize(new File(path));
                }
            }
            return sizes;
        }

        @Override
        protected void onPostExecute(long[] sizes) {
            // Rows are looked up again on the main thread, because the task holds no views.
            for (int i = 0; i < ROWS.length; i++) {
                View row = findViewById(ROWS[i]);
                // The value and unit go into separate views. The value is trimmed of any spaces
                // around it.
                FileCleanupUtil.setTextViewText(row, R.id.category_size, FileCleanupUtil.formatSizeValue(sizes[i]).trim());
                FileCleanupUtil.setTextViewText(row, R.id.category_unit, FileCleanupUtil.formatSizeUnit(sizes[i]));
            }
        }
    }
}
