package lib.download.server;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lib.download.core.model.Progress;
import lib.download.server.task.DownloadTask;

/**
 * Part of the stand-in for the outside download library (lib.download): holds the live tasks,
 * one per tag, and downloads into the Download folder of external storage.
 */
public class DownloadServer {

    private static final DownloadServer instance = new DownloadServer();

    private final Map<String, DownloadTask> taskMap = new LinkedHashMap<>();

    public static DownloadServer getInstance() {
        return instance;
    }

    public Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    /** The task for this tag: the live one, or a new one that downloads the address. */
    public static synchronized DownloadTask request(String tag, String url) {
        DownloadTask task = instance.taskMap.get(tag);
        if (task == null) {
            Progress progress = new Progress();
            progress.tag = tag;
            progress.url = url;
            progress.fileName = url.substring(url.lastIndexOf('/') + 1);
            progress.filePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), progress.fileName).getPath();
            task = new DownloadTask(progress);
            instance.taskMap.put(tag, task);
        }
        return task;
    }

    /** The tasks for stored records: live ones are reused, others are made, paused, from the record. */
    public static synchronized List<DownloadTask> restore(List<Progress> records) {
        List<DownloadTask> tasks = new ArrayList<>();
        for (Progress record : records) {
            DownloadTask task = instance.taskMap.get(record.tag);
            if (task == null) {
                if (record.status == Progress.WAITING || record.status == Progress.LOADING) {
                    record.status = Progress.PAUSE;
                }
                task = new DownloadTask(record);
                instance.taskMap.put(record.tag, task);
            }
            tasks.add(task);
        }
        return tasks;
    }

    public static synchronized void forget(String tag) {
        instance.taskMap.remove(tag);
    }
}
