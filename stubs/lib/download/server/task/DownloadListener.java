package lib.download.server.task;

import java.io.File;

import lib.download.core.model.Progress;

/**
 * Part of the stand-in for the outside download library (lib.download): a task's listener, keyed
 * by its tag. Every callback runs on the main thread.
 */
public abstract class DownloadListener {

    protected final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    public abstract void onStart(Progress progress);

    public abstract void onProgress(Progress progress);

    public abstract void onError(Progress progress);

    public abstract void onFinish(File file, Progress progress);

    public abstract void onRemove(Progress progress);
}
