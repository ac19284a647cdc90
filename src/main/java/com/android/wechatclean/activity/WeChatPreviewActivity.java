/*
 * Previews the files of one trash category, read from the EXTRA_TRASH_TYPE intent extra, in a
 * list, and acts as the CleanupHost for a CleanupController that drives select-all and cleanup.
 * onCreate creates the controller and item listener, initViews picks the category's relative path
 * array from resources, and the list is bound to a FileListAdapter over trashItems. loadPath
 * prefixes those paths with both storage roots, expands wildcards and runs a ScanTask that
 * collects files off the main thread and swaps them into trashItems on it. trashItems is the one
 * list shared by the adapter, the scan result and the host callbacks.
 */
package com.android.wechatclean.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.wechatclean.R;
import com.android.wechatclean.model.FileInfo;
import com.android.wechatclean.ui.CleanupController;
import com.android.wechatclean.ui.CleanupHost;
import com.android.wechatclean.ui.FileListAdapter;
import com.android.wechatclean.f.AppSettings;
import com.android.wechatclean.f.FileCleanupUtil;
import com.android.wechatclean.f.ItemActionListener;
import com.android.wechatclean.f.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WeChatPreviewActivity extends FragmentActivity implements CleanupHost {
    public static final String EXTRA_TRASH_TYPE = "extra_wechat_trash_type";
    /**
     * Category chosen in initViews; it selects both the path resource and the empty-state message.
     */
    private int trashType;
    /**
     * Relative paths from a string-array resource; buildScanPaths joins each to both storage
     * roots.
     */
    private String[] scanPaths;
    private ListView pathList;
    private LinearLayout emptyView;
    private TextView emptyText;
    private Button cleanupButton;
    private String logTag = "WeChatPreviewActivity";
    private Context appContext;
    /**
     * Handed to the adapter by reference, so it is only edited in place (clear, addAll, add,
     * remove) and never reassigned.
     */
    private ArrayList<FileInfo> trashItems = new ArrayList<>();
    private CheckBox selectAllBox;
    private CleanupController controller;
    private FileListAdapter adapter;
    private ItemActionListener itemActionListener;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    private void initViews() {
        this.controller.currentPath = FileCleanupUtil.getExternalStoragePath();
        this.emptyView = findViewById(R.id.empty_view);
        this.emptyText = findViewById(R.id.empty_tv);
        this.cleanupButton = findViewById(R.id.cleanup_button);
        this.selectAllBox = findViewById(R.id.action_select_all);
        // Taps go to the controller; setCleanupEnabled sets the box's checked state from the
        // controller side.
        this.selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WeChatPreviewActivity.this.controller.toggleSelectAll();
            }
        });
        // Starts with the list state (cleanup button visible); the type argument only matters when
        // isEmpty is true.
        updateEmptyState(false, 0);
        // A missing extra means chat media. Only the chat media, download and saved media types set
        // scanPaths, and loadPath reads its length.
        this.trashType = getIntent().getIntExtra(EXTRA_TRASH_TYPE, FileCleanupUtil.TRASH_TYPE_CHAT_MEDIA);
        getActionBar();
        // Picks the resource array of relative scan paths for the category; each entry is later
        // prefixed with both storage roots by buildScanPaths.
        switch (this.trashType) {
            case FileCleanupUtil.TRASH_TYPE_CHAT_MEDIA:
                this.scanPaths = this.appContext.getResources().getStringArray(R.array.wechat_scan_path_chat_media);
                return;
            case FileCleanupUtil.TRASH_TYPE_DOWNLOAD:
                this.scanPaths = this.appContext.getResources().getStringArray(R.array.wechat_scan_path_download);
                return;
            case FileCleanupUtil.TRASH_TYPE_SAVED_MEDIA:
                this.scanPaths = this.appContext.getResources().getStringArray(R.array.wechat_scan_path_saved_media);
                return;
            default:
                return;
        }
    }

    /**
     * Chooses the not-found message by category, falling back to the generic no_file text for any
     * other value, and toggles the empty view and cleanup button so only one of them shows.
     */
    private void updateEmptyState(boolean isEmpty, int trashType) {
        if (isEmpty) {
            switch (trashType) {
                case FileCleanupUtil.TRASH_TYPE_CHAT_MEDIA:
                    this.emptyText.setText(R.string.clear_wechat_not_found_chat_img);
                    break;
                case FileCleanupUtil.TRASH_TYPE_DOWNLOAD:
                    this.emptyText.setText(R.string.clear_wechat_not_found_download);
                    break;
                case FileCleanupUtil.TRASH_TYPE_SAVED_MEDIA:
                    this.emptyText.setText(R.string.clear_wechat_not_found_saved_img);
                    break;
                default:
                    this.emptyText.setText(R.string.no_file);
                    break;
            }
            // The empty message takes the place of the cleanup button.
            this.emptyView.setVisibility(View.VISIBLE);
            this.cleanupButton.setVisibility(View.GONE);
            return;
        }
        this.emptyView.setVisibility(View.GONE);
        this.cleanupButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_special_preview);
        // getContext returns this activity, so appContext is the activity itself rather than the
        // application context.
        this.appContext = getContext();
        // controller must exist before initViews, which sets its currentPath and wires the
        // select-all box to it.
        this.controller = new CleanupController(this);
        this.itemActionListener = new ItemActionListener(this);
        initViews();
        this.pathList = findViewById(R.id.file_path_list);
        // The adapter keeps the trashItems reference, so later in-place edits appear once
        // notifyDataSetChanged runs.
        this.adapter = new FileListAdapter(this, R.layout.layout_file_list_item, this.trashItems, this.controller, this.itemActionListener);
        this.pathList.setAdapter(this.adapter);
        if (this.controller != null) {
            this.controller.refresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Collects one category's files on a background thread and hands them to targetList on the UI
     * thread. Each category has its own collector with its own depth and filters.
     */
    @SuppressLint("StaticFieldLeak")
    private class ScanTask extends AsyncTask<Void, Integer, ArrayList<FileInfo>> {
        /**
         * Accumulator for the chat media scan; every recursive collectFiles call appends to this
         * same list.
         */
        private ArrayList<FileInfo> foundItems = new ArrayList<>();
        private ArrayList<FileInfo> targetList;
        private int trashType;
        AppSettings settings;
        private final int recursionLimit = 2;
        private List<String> scanPaths;

        public ScanTask(int trashType, List<String> paths, ArrayList<FileInfo> itemList) {
            this.scanPaths = paths;
            this.trashType = trashType;
            this.targetList = itemList;
            this.settings = AppSettings.getInstance();
        }

        // Every subfolder is descended into, so the files at any depth under dir are collected
        private ArrayList<FileInfo> collectFiles(File dir) {
            // list() gives null when dir is not a readable directory, and the list gathered so far
            // is returned unchanged.
            String[] subFiles = dir.list();
            if (subFiles == null) {
                return this.foundItems;
            }
            for (int i = 0; i < subFiles.length; i++) {
                // Child paths are joined with a slash, e.g. dir /a/b and name c.jpg give
                // /a/b/c.jpg.
                String subPath = dir + "/" + subFiles[i];
                FileInfo item = FileCleanupUtil.buildFileInfo(WeChatPreviewActivity.this.appContext, subPath);
                // Entries for which buildFileInfo returns null are skipped.
                if (item != null) {
                    if (item.folder) {
                        // The returned list is not needed because the recursive call appends into
                        // the same foundItems.
                        collectFiles(new File(subPath));
                    } else {
                        File file = new File(subPath);
                        // Only non-hidden files over 1024 bytes are kept: a 1024-byte file or a
                        // name such as .nomedia is dropped, a 1025-byte image is kept.
                        if (!file.getName().startsWith(".") && file.length() > 1024) {
                            this.foundItems.add(item);
                        }
                    }
                }
            }
            return this.foundItems;
        }

        private ArrayList<FileInfo> collectChatFiles() {
            // The shared accumulator is cleared before each existing root is walked in order;
            // roots that do not exist are skipped.
            this.foundItems.clear();

            for (int i = 0; i < this.scanPaths.size(); i++) {
                File dir = new File(this.scanPaths.get(i));
                if (dir.exists()) {
                    collectFiles(dir);
                }
            }

            return this.foundItems;
        }

        /**
         * Takes only the direct, non-folder entries of each existing path, with no size or
         * hidden-name filter and no descent into subfolders.
         */
        private ArrayList<FileInfo> collectDownloadFiles() {
            ArrayList<FileInfo> result = new ArrayList<>();
            for (int i = 0; i < this.scanPaths.size(); i++) {
                File dir = new File(this.scanPaths.get(i));
                if (dir.exists()) {
                    String[] names = dir.list();
                    if (names == null) {
                        continue;
                    }
                    for (String name : names) {
                        FileInfo item = FileCleanupUtil.buildFileInfo(WeChatPreviewActivity.this.appContext, dir + "/" + name);
                        if (item != null) {
                            if (!item.folder) {
                                result.add(item);
                            }
                        }
                    }
                }
            }
            return result;
        }


        /**
         * Lists the image and video files directly under the paths. Nothing is deleted here; that
         * waits for the confirmed cleanup.
         */
        private ArrayList<FileInfo> collectSavedMedia() {
            ArrayList<FileInfo> result = new ArrayList<>();
            for (int i = 0; i < this.scanPaths.size(); i++) {
                File dir = new File(this.scanPaths.get(i));
                if (dir.exists()) {
                    String[] names = dir.list();
                    if (names == null) {
                        continue;
                    }
                    for (String name : names) {
                        String filePath = dir + "/" + name;
                        FileInfo item = FileCleanupUtil.buildFileInfo(WeChatPreviewActivity.this.appContext, filePath);
                        // An entry with a null or empty MIME type fails isMediaMime and is left
                        // out; no size filter applies here.
                        if (item != null && isMediaMime(item.mimeType)) {
                            result.add(item);
                        }
                    }
                }
            }


            return result;
        }

        /**
         * Prefix test on the type string: image/jpeg and video/mp4 pass, audio/mpeg and the empty
         * string fail.
         */
        private boolean isMediaMime(String mimeType) {
            return !TextUtils.isEmpty(mimeType) && (mimeType.startsWith("image/") || mimeType.startsWith("video/"));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<FileInfo> doInBackground(Void... params) {
            // Starts empty so a category without a case yields an empty list, which onPostExecute
            // shows as the empty state.
            ArrayList<FileInfo> items = new ArrayList<>();
            switch (this.trashType) {
                case FileCleanupUtil.TRASH_TYPE_CHAT_MEDIA:
                    items = collectChatFiles();
                    break;
                case FileCleanupUtil.TRASH_TYPE_DOWNLOAD:
                    items = collectDownloadFiles();
                    break;
                case FileCleanupUtil.TRASH_TYPE_SAVED_MEDIA:
                    items = collectSavedMedia();
                    break;
            }
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<FileInfo> items) {
            // Runs on the UI thread; the shared list is cleared and refilled in place so the
            // adapter's reference stays current, then the adapter and the empty state are
            // refreshed from its new size.
            this.targetList.clear();
            this.targetList.addAll(items);
            WeChatPreviewActivity.this.adapter.notifyDataSetChanged();
            WeChatPreviewActivity.this.updateEmptyState(this.targetList.isEmpty(), this.trashType);
            super.onPostExecute(items);
        }

    }

    @Override
    public void showItemDetails(final FileInfo item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WeChatPreviewActivity.this.trashItems.add(item);
                WeChatPreviewActivity.this.adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public ItemActionListener getAdapterCallback() {
        return this.itemActionListener;
    }

    @Override
    public Context getContext() {
        // The activity serves as its own Context for the controller and adapter.
        return this;
    }

    @Override
    public boolean isPositionSelectable(int position) {
        return false;
    }

    @Override
    public void setSelectAllVisible(boolean show) {
    }

    @Override
    public boolean isSelectionMode() {
        return true;
    }

    @Override
    public void addItem(FileInfo item) {
    }

    @Override
    public View findViewById2(int id) {
        return findViewById(id);
    }

    @Override
    public boolean hasView(int viewId) {
        return false;
    }

    // Builds the scan paths under both storage roots, expanding wildcard entries
    public static List<String> buildScanPaths(String[] scanPaths) {
        String path1 = FileCleanupUtil.externalStoragePath;
        String path2 = FileCleanupUtil.secondaryStoragePath;
        // Twice as many slots as inputs: the first half uses the external root and the second the
        // secondary root, so inputs {"/a", "/b"} give root1/a, root1/b, root2/a, root2/b.
        String[] tempPath = new String[(scanPaths.length * 2)];
        List<String> currentScanPaths = new ArrayList<>();
        for (int i = 0; i < tempPath.length; i++) {
            if (i < scanPaths.length) {
                tempPath[i] = path1 + scanPaths[i];
            } else {
                tempPath[i] = path2 + scanPaths[i - scanPaths.length];
            }
            // An entry containing * is replaced by whatever expandPaths resolves; a null or empty
            // result adds nothing for that entry.
            if (tempPath[i].contains("*")) {
                List<String> resolvedPaths = FileCleanupUtil.expandPaths(tempPath[i]);
                if (resolvedPaths != null && resolvedPaths.size() > 0) {
                    currentScanPaths.addAll(resolvedPaths);
                }
            } else {
                // Plain paths are added even if absent on disk; the scan checks exists() before
                // reading them.
                currentScanPaths.add(tempPath[i]);
            }
        }
        return currentScanPaths;
    }

    @Override
    public boolean loadPath(String path) {
        List<String> currentScanPaths = buildScanPaths(this.scanPaths);

        LogUtil.log(this.logTag, "initCleanPath : currentScanPaths size = " + currentScanPaths.size());
        new ScanTask(this.trashType, currentScanPaths, this.trashItems).execute();
        return true;
    }

    @Override
    public void setCleanupEnabled(boolean enabled) {
        // selectAllBox is assigned in initViews, so a call before that does nothing.
        if (this.selectAllBox != null) {
            this.selectAllBox.setChecked(enabled);
        }
    }

    @Override
    public String getPathLabel(String path) {
        return path;
    }

    @Override
    public FileInfo getItem(int position) {
        // Positions outside 0 to size-1 give null instead of throwing; with 3 items, 0, 1 and 2
        // are accepted.
        if (position >= 0 && position <= this.trashItems.size() - 1) {
            return this.trashItems.get(position);
        }
        return null;
    }

    @Override
    public void notifyDataChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WeChatPreviewActivity.this.adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public FragmentManager getHostFragmentManager() {
        return null;
    }

    @Override
    public String formatPath(String path) {
        return path;
    }

    @Override
    public void removeItem(final FileInfo item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // List.remove uses equals and removes only the first matching item.
                WeChatPreviewActivity.this.trashItems.remove(item);
                WeChatPreviewActivity.this.adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.trashItems.size();
    }

    @Override
    public Collection<FileInfo> getAllItems() {
        // Returns the live list, not a copy, so callers see and can change the items the adapter
        // shows.
        return this.trashItems;
    }

    @Override
    public void refreshList() {
    }

    @Override
    public void updateTitle() {
    }
}
