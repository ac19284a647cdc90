package lib.download.core.model;

import java.io.Serializable;

/**
 * Part of the stand-in for the outside download library (lib.download, not served by any
 * registry): the state of one download.
 */
public class Progress implements Serializable {

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String filePath;
    public String fileName;
    public long currentSize;
    /** -1 while the size is unknown. */
    public long totalSize = -1;
    public float fraction;
    public int status = NONE;
    public Serializable extra1;
    public transient Throwable exception;
}
