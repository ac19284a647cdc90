/*
 * Shows download tasks in a RecyclerView, where the filter chooses all, in-progress or finished
 * records from DownloadManager and turns them into DownloadTask objects through
 * DownloadServer.restore. Each bound row registers a DownloadTaskListener under a key made from
 * the filter and the task tag. That listener pushes progress into the row's DownloadViewHolder,
 * and when a download finishes it starts the APK install and reloads the list. The holder takes
 * the icon and name from the AppDetailResponse stored in the task's extra1 and shows size and
 * status. Its action button starts, pauses, installs or launches, and deleting a row or finishing
 * a task both run setFilter again with the current filter.
 */
package com.android.secureguard.ui.appmanager.downloadmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import lib.download.core.db.DownloadManager;
import lib.download.core.model.Progress;
import lib.download.server.DownloadServer;
import lib.download.server.task.DownloadListener;
import lib.download.server.task.DownloadTask;

import com.android.secureguard.R;
import com.android.secureguard.libcommon.FileUtils;
import com.android.secureguard.ui.appmanager.recommend.AppDetailResponse;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;

public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.DownloadViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stays null until setFilter runs, so getItemCount reports 0 before the first filter is
     * applied.
     */
    private List<DownloadTask> tasks;
    private NumberFormat percentFormat;
    public static final int FILTER_ALL = 0;
    public static final int FILTER_IN_PROGRESS = 1;
    public static final int FILTER_COMPLETED = 2;
    /**
     * Holds one of the FILTER_ constants; it is part of every listener key and is reused when the
     * list reloads itself.
     */
    private int filterType;

    public DownloadListAdapter(Context context) {
        this.context = context;
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMinimumFractionDigits(2);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds the listener key from the current filter and the task tag; for example, filter 1 and
     * tag "abc" give "1_abc", so the same task gets a different key under each filter.
     */
    private String taskKey(DownloadTask task) {
        return filterType + "_" + task.progress.tag;
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadViewHolder holder, int position) {
        // The holder's key and task are set before bindAppInfo and updateProgress because both
        // read the task through the holder's task field.
        DownloadTask task = tasks.get(position);
        String tag = taskKey(task);
        task.register(new DownloadTaskListener(tag, holder));
        holder.setTaskKey(tag);
        holder.setTask(task);
        holder.bindAppInfo();
        holder.updateProgress(task.progress);
    }

    @NonNull
    @Override
    public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = inflater.inflate(R.layout.download_list_item, parent, false);
        return new DownloadViewHolder(inflate);
    }

    /**
     * Goes over every task the DownloadServer holds, not only the listed ones, and unregisters
     * each by the key for the current filterType; listeners registered under a different filter
     * produce keys this loop does not build.
     */
    public void detachListeners() {
        for (DownloadTask task : DownloadServer.getInstance().getTaskMap().values()) {
            task.unregister(taskKey(task));
        }
    }

    @Override
    public int getItemCount() {
        return tasks == null ? 0 : tasks.size();
    }

    /**
     * A type that matches no constant leaves the previous task list in place, but filterType still
     * changes and the view is still refreshed.
     */
    public void setFilter(int type) {
        filterType = type;
        if (type == FILTER_ALL) {
            tasks = DownloadServer.restore(DownloadManager.getInstance().getAll());
        }
        if (type == FILTER_IN_PROGRESS) {
            tasks = DownloadServer.restore(DownloadManager.getInstance().getDownloading());
        }
        if (type == FILTER_COMPLETED) {
            tasks = DownloadServer.restore(DownloadManager.getInstance().getFinished());
        }
        notifyDataSetChanged();
    }

    /**
     * Receives download callbacks for one bound row; the tag passed to the parent is the taskKey
     * string from onBindViewHolder.
     */
    private class DownloadTaskListener extends DownloadListener {
        private DownloadListAdapter.DownloadViewHolder holder;

        DownloadTaskListener(Object tag, DownloadListAdapter.DownloadViewHolder holder) {
            super(tag);
            this.holder = holder;
        }
        
        @Override
        public void onError(Progress progress) {
            if (progress.exception != null) {
                progress.exception.printStackTrace();
            }
        }

        @Override
        public void onStart(Progress progress) {
        }

        @Override
        public void onProgress(Progress progress) {
            // Only update the holder that is still bound to this listener's task
            if (tag == holder.getTaskKey()) {
                holder.updateProgress(progress);
            }
        }

        @Override
        public void onRemove(Progress progress) {
        }

        /**
         * After the toast and the install call, reloading the current filter lets the finished
         * task leave the in-progress view and appear in the completed one.
         */
        @Override
        public void onFinish(File file, Progress progress) {
            Toast.makeText(context, "下载完成:" + progress.filePath, Toast.LENGTH_SHORT).show();
            FileUtils.installApk(file);
            setFilter(filterType);
        }
    }

    /**
     * A row bound to one DownloadTask; task and taskKey must be set before the bind and update
     * methods run, since they dereference task.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        private DownloadTask task;
        ImageView icon;
        TextView title;
        TextView actionText;
        TextView hint;
        private ProgressBar progressBar;
        private ImageView deleteButton;
        private String taskKey;

        public DownloadViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            actionText = itemView.findViewById(R.id.download);
            hint = itemView.findViewById(R.id.hint);
            progressBar = itemView.findViewById(R.id.progressbar);
            deleteButton = itemView.findViewById(R.id.del_btn);
        }

        /**
         * 显示绑定app信息
         */
        public void bindAppInfo() {
            Progress progress = task.progress;
            // extra1 is expected to hold an AppDetailResponse or null; when it is null the row
            // falls back to the downloaded file's name and keeps whatever icon it already had.
            AppDetailResponse response = (AppDetailResponse) progress.extra1;
            if (response != null) {
                Glide.with(context)
                        .load(response.data.imgUrl)
                        .placeholder(R.mipmap.ic_launcher)
                        .into(icon);
                title.setText(response.data.name);
            } else {
                title.setText(progress.fileName);
            }
            // The dialog's confirm button removes the task with the true flag and then reloads the
            // list, so the removed row disappears; cancel only dismisses the dialog.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomSheetDialog dialog = new BottomSheetDialog(context);
                    View dialogView = inflater.inflate(R.layout.layout_del_task_dialog, null);
                    TextView cancel = dialogView.findViewById(R.id.cancel);
                    TextView confirm = dialogView.findViewById(R.id.confirm);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            task.remove(true);
                            setFilter(filterType);
                            dialog.dismiss();
                        }
                    });
                    dialog.setContentView(dialogView);
                    dialog.show();
                }
            });
        }

        public String getTaskKey() {
            return taskKey;
        }

        /**
         * 更新进度
         */
        @SuppressLint("SetTextI18n")
        public void updateProgress(Progress progress) {
            // When the task does not know its total size (-1), the size reported in the app
            // details is used instead, so the hint reads, for example, "1.2 MB/30 MB" rather than
            // showing the -1 value.
            AppDetailResponse response = (AppDetailResponse) progress.extra1;
            String currentSize = Formatter.formatFileSize(context, progress.currentSize);
            long totalBytes = progress.totalSize;
            if (totalBytes == -1 && response != null) {
                totalBytes = response.data.fileSize;
            }
            String totalSize = Formatter.formatFileSize(context, totalBytes);
            hint.setText(currentSize + "/" + totalSize);
            // Statuses here match onActionClick: NONE, PAUSE and ERROR start the task, WAITING and
            // LOADING pause it, and FINISH is the finished state.
            switch (progress.status) {
                case Progress.NONE:
                    actionText.setText("下载");
                    break;
                case Progress.WAITING:
                    actionText.setText("等待");
                    break;
                case Progress.PAUSE:
                    actionText.setText("继续");
                    break;
                case Progress.LOADING:
                    actionText.setText("暂停");
                    break;
                case Progress.ERROR:
                    actionText.setText("出错");
                    break;
                case Progress.FINISH:
                    actionText.setText("安装");
                    // A finished download is labelled for install unless its package name is
                    // already installed, in which case the label switches to open.
                    if (response != null){
                        if (FileUtils.isAppInstalled(response.data.pName)) {
                            actionText.setText("打开");
                        }
                    }
                    break;
                default:
                    break;
            }
            // The listener captures the response from this call; it is replaced on every progress
            // update, so it always uses the most recent one.
            actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadViewHolder.this.onActionClick(response);
                }
            });
            // Scaling the fraction to 0..10000 keeps two decimal places of a percent; for example,
            // a fraction of 0.4567 becomes 4567 of 10000, or 45.67%.
            progressBar.setMax(10000);
            progressBar.setProgress((int) (progress.fraction * 10000));
        }

        /**
         * 移除任务并刷新列表
         */
        public void removeTask() {
            task.remove(true);
            setFilter(filterType);
        }

        /**
         * 停用任务
         */
        public void cancelTask() {
            task.cancel();
        }

        public void setTaskKey(String taskKey) {
            this.taskKey = taskKey;
        }

        public void setTask(DownloadTask task) {
            this.task = task;
        }

        /**
         * For a finished task, an installed package is launched; otherwise the APK at filePath is
         * installed, or a toast is shown if that file is gone.
         */
        public void onActionClick(AppDetailResponse response) {
            Progress progress = task.progress;
            switch (progress.status) {
                case Progress.NONE:
                case Progress.PAUSE:
                case Progress.ERROR:
                    task.start();
                    break;
                case Progress.WAITING:
                case Progress.LOADING:
                    task.pause();
                    break;
                case Progress.FINISH:
                    if (response != null && FileUtils.isAppInstalled(response.data.pName)) {
                        FileUtils.launchApp(response.data.pName);
                    } else {
                        File file = new File(progress.filePath);
                        if (file.exists()) {
                            FileUtils.installApk(file);
                        } else {
                            Toast.makeText(context, "找不到安装文件！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
            // Refreshes the label and bar right away from the task's progress, so the row does not
            // wait for the next listener callback.
            updateProgress(progress);
        }
    }
}
