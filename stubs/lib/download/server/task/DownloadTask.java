package lib.download.server.task;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.download.core.db.DownloadManager;
import lib.download.core.model.Progress;
import lib.download.server.DownloadServer;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Part of the stand-in for the outside download library (lib.download): one download over HTTP
 * into its file. Pausing stops the transfer; starting again resumes it with a Range request.
 */
public class DownloadTask {

    private static final OkHttpClient client = new OkHttpClient();
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Progress progress;
    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    private volatile Call call;
    private volatile boolean stopRequested;
    private volatile boolean removed;

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    /** Adds the listener; one with the same tag is replaced. */
    public void register(DownloadListener listener) {
        synchronized (listeners) {
            listeners.put(listener.tag, listener);
        }
    }

    public void unregister(String tag) {
        synchronized (listeners) {
            listeners.remove(tag);
        }
    }

    public synchronized void start() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            return;
        }
        stopRequested = false;
        setStatus(Progress.WAITING);
        post(l -> l.onStart(progress));
        executor.execute(this::download);
    }

    public synchronized void pause() {
        stopRequested = true;
        Call running = call;
        if (running != null) {
            running.cancel();
        }
        if (progress.status == Progress.WAITING) {
            setStatus(Progress.PAUSE);
            post(l -> l.onProgress(progress));
        }
    }

    /** Stops the transfer; the task stays and can be started again. */
    public void cancel() {
        pause();
    }

    /** Stops the task and forgets it, and its file too when asked. */
    public void remove(boolean deleteFile) {
        removed = true;
        pause();
        DownloadServer.forget(progress.tag);
        DownloadManager.getInstance().delete(progress.tag);
        if (deleteFile) {
            new File(progress.filePath).delete();
        }
        post(l -> l.onRemove(progress));
    }

    private void setStatus(int status) {
        progress.status = status;
        if (!removed) {
            DownloadManager.getInstance().save(progress);
        }
    }

    private void download() {
        File file = new File(progress.filePath);
        synchronized (this) {
            if (stopRequested) {
                return;
            }
            progress.currentSize = file.exists() ? file.length() : 0;
            progress.exception = null;
            setStatus(Progress.LOADING);
            Request request = new Request.Builder().url(progress.url)
                    .header("Range", "bytes=" + progress.currentSize + "-").build();
            call = client.newCall(request);
        }
        try (Response response = call.execute()) {
            if (response.code() == 416 && progress.currentSize > 0) {  // the file is already whole
                finish(file);
                return;
            }
            if (!response.isSuccessful()) {
                throw new java.io.IOException("HTTP " + response.code());
            }
            boolean append = response.code() == 206;
            if (!append) {
                progress.currentSize = 0;
            }
            long length = response.body().contentLength();
            progress.totalSize = length < 0 ? -1 : progress.currentSize + length;
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    progress.currentSize += read;
                    progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0;
                    post(l -> l.onProgress(progress));
                }
            }
            finish(file);
        } catch (Exception e) {
            synchronized (this) {
                if (stopRequested) {
                    setStatus(Progress.PAUSE);
                    post(l -> l.onProgress(progress));
                } else {
                    progress.exception = e;
                    setStatus(Progress.ERROR);
                    post(l -> {
                        l.onError(progress);
                        l.onProgress(progress);
                    });
                }
            }
        } finally {
            call = null;
        }
    }

    private void finish(File file) {
        progress.currentSize = file.length();
        progress.totalSize = file.length();
        progress.fraction = 1;
        setStatus(Progress.FINISH);
        post(l -> {
            l.onProgress(progress);
            l.onFinish(file, progress);
        });
    }

    private interface Callback {
        void call(DownloadListener listener);
    }

    private void post(Callback callback) {
        mainHandler.post(() -> {
            DownloadListener[] current;
            synchronized (listeners) {
                current = listeners.values().toArray(new DownloadListener[0]);
            }
            for (DownloadListener listener : current) {
                callback.call(listener);
            }
        });
    }
}
