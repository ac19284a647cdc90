package com.android.wechatclean.f;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.android.wechatclean.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Deletes files and folders in the background, one delete at a time, and reports the end on the
 * main thread.
 */
public class FileDeleteTask {

    /** True while a delete runs; the selection may not change then. */
    public static volatile boolean operating;

    public interface OnActionCallBack {
        void onAction(int requestType);

        void onFinish();
    }

    private final OnActionCallBack callBack;
    private final Context context;
    private final Set<String> paths = new HashSet<>();
    private volatile boolean pending;
    private volatile boolean running;
    private volatile boolean cancelled;

    public FileDeleteTask(OnActionCallBack callBack, Context context) {
        this.callBack = callBack;
        this.context = context;
    }

    /**
     * Starts deleting the items; false when a delete is still going on.
     */
    public boolean startDelete(ArrayList<FileInfo> items) {
        if (pending) {
            return false;
        }
        pending = true;
        cancelled = false;
        operating = true;
        paths.clear();
        for (FileInfo item : items) {
            paths.add(item.path);
        }
        new DeleteTask(items).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    @SuppressLint("StaticFieldLeak")
    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        private final ArrayList<FileInfo> items;

        DeleteTask(ArrayList<FileInfo> items) {
            this.items = items;
        }

        @Override
        protected Void doInBackground(Void... params) {
            running = true;
            for (FileInfo item : items) {
                if (cancelled) {
                    break;
                }
                delete(new File(item.path));
            }
            running = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pending = false;
            operating = false;
            paths.clear();
            callBack.onFinish();
        }
    }

    private void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (cancelled) {
                    return;
                }
                delete(child);
            }
        }
        FileCleanupUtil.deleteFile(context, file);
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isPending() {
        return pending;
    }

    /** Whether the path is one of those being deleted. */
    public boolean isExcluded(String path) {
        return paths.contains(path);
    }

    /** Stops after the file being deleted now. */
    public void cancel() {
        cancelled = true;
    }
}
