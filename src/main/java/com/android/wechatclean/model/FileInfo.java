/*
 * Wraps a File with the type and display data the cleanup list needs. The three-argument
 * constructor reads the file's date, name, length and directory flag once. The MIME type, DRM
 * inner type, DRM object type, media category, absolute path and formatted size are worked out on
 * first request and then cached in fields. The DRM lookups use the supplied DrmManagerClient, and
 * the 3GPP MIME lookup uses the supplied Context. The no-argument constructor leaves both of
 * these, and the file, null. Public fields such as path, folder and selected are never assigned
 * here, so callers fill them; getMimeType reads path.
 */
package com.android.wechatclean.model;

import android.content.Context;
import android.drm.DrmManagerClient;
import android.text.TextUtils;

import com.android.wechatclean.f.FileCleanupUtil;

import java.io.File;

public class FileInfo {
    private static String TAG = "FileInfo";
    /**
     * These are sentinels for drmState. UNCHECKED means no lookup has run yet. ERROR stores a
     * directory, a non-DRM type or a missing inner type, so the lookup is not repeated.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_UNCHECKED = -2;
    public String path;
    public boolean folder;
    public String dateText;
    public String thumbnailPath = null;
    private long lastModified = -1;
    public String mimeType;
    private String originalMimeType = null;
    private String name = null;
    public String absolutePath = null;
    private String formattedSize = null;
    private long fileLength = -1;
    private boolean directory = false;
    private int drmState = STATE_UNCHECKED;
    private String customName = null;
    private boolean hidden = false;
    private boolean locked = false;
    public boolean hiddenFile;
    public int childCount;
    public boolean selected;
    public boolean readable;
    /**
     * Zero means the type has not been computed yet, so a type that itself maps to 0 is recomputed
     * on every getMediaType call.
     */
    public int cachedMediaType;
    public File file;
    public boolean writable;
    public long accessTime;
    public long modifiedTime;
    public String label;
    public long sizeOnDisk;
    public String category;
    private final Context context;
    private final DrmManagerClient drmClient;

    public FileInfo() {
        context = null;
        drmClient = null;
    }

    public File getFile() {
        return file;
    }

    public String getDisplayName() {
        return customName != null ? customName : name;
    }

    /**
     * After the first call this returns the cached drmState. Only OMA DRM MIME types reach the
     * DrmManagerClient. Directories, other types, and DRM files whose inner type cannot be read
     * are all stored as STATE_ERROR.
     */
    public int getDrmType() {
        if (drmState != STATE_UNCHECKED) {
            return drmState;
        }
        if (isDirectory()) {
            drmState = STATE_ERROR;
            return drmState;
        }
        if (mimeType == null) {
            mimeType = getMimeType();
        }
        if (mimeType.startsWith("application/vnd.oma.drm")) {
            if ( originalMimeType == null) {
                originalMimeType = getOriginalMimeType();
            }
            if (originalMimeType == null) {
                drmState = STATE_ERROR;
                return drmState;
            }
            drmState = drmClient.getDrmObjectType(getAbsolutePath(), mimeType);
        }else {
            drmState = STATE_ERROR;
        }

        return drmState;
    }

    /**
     * Directories are classified through FileTypeUtils using the context. Files use the DRM inner
     * type when one is known and otherwise their own MIME type, so the category follows the
     * wrapped content rather than the container.
     */
    public int getMediaType() {
        if (cachedMediaType == 0) {
            if (this.isDirectory()) {
                cachedMediaType = FileTypeUtils.getFolderType(context, this);
            } else {
                if (this.mimeType == null) {
                    this.mimeType = getMimeType();
                }
                if (mimeType.startsWith("application/vnd.oma.drm")) {
                    this.originalMimeType = getOriginalMimeType();
                }
                if(this.originalMimeType == null) {
                    cachedMediaType = FileTypeUtils.getFileType(this.mimeType);
                }else {
                    cachedMediaType = FileTypeUtils.getFileType(this.originalMimeType);
                }
            }
        }
        return cachedMediaType;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getMimeType() {
        if (mimeType == null && !isDirectory()) {
            int dotIdx = path.lastIndexOf('.');
            if (dotIdx == -1) {
                return "*/*";
            }
            // Example: /sd/Clip.MP4 is split at its last dot, giving ext mp4. Extensions that
            // FileCleanupUtil marks as 3GPP are resolved from the file using the context; all
            // others are resolved from the extension alone.
            String ext = path.substring(dotIdx + 1, path.length()).toLowerCase();
            if (FileCleanupUtil.isThreeGppExtension(ext)) {
                mimeType = FileCleanupUtil.getMimeTypeForFile(context, new File(path));
            }else {
                mimeType = FileCleanupUtil.getMimeTypeByExtension(ext);
            }
            return mimeType != null ? mimeType : "*/*";
        }
        return mimeType;
    }

    public String getName() {
        return name;
    }

    /**
     * A non-empty cached value is returned straight away. Otherwise only OMA DRM files ask the
     * DrmManagerClient, using the absolute path. Any other type clears the cache and returns null.
     */
    public String getOriginalMimeType() {
        if (isDirectory()) {
            return null;
        }
        if (!TextUtils.isEmpty(originalMimeType)) {
            return originalMimeType;
        }
        if (mimeType == null) {
            mimeType = getMimeType();
        }
        if (mimeType.startsWith("application/vnd.oma.drm")) {
            if (absolutePath == null) {
                absolutePath = getAbsolutePath();
            }
            if (TextUtils.isEmpty(originalMimeType)) {
                originalMimeType = drmClient.getOriginalMimeType(absolutePath);
            }
            return originalMimeType;
        }

        this.originalMimeType = null;
        return null;
    }

    /**
     * The value is cached from file on the first call, so file must be non-null unless
     * absolutePath was already set directly.
     */
    public String getAbsolutePath() {
        if (absolutePath == null) {
            absolutePath = file.getAbsolutePath();
        }
        return absolutePath;
    }

    public long getLength() {
        return fileLength;
    }

    /**
     * fileLength changes only in the constructor, so the string formatted once here stays correct.
     */
    public String getFormattedSize() {
        if (formattedSize == null) {
            formattedSize = FileCleanupUtil.formatSize(fileLength);
        }
        return formattedSize;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isDrm() {
        if (isDirectory()) {
            return false;
        }
        if (mimeType == null) {
            mimeType = getMimeType();
        }
        return mimeType != null && mimeType.startsWith("application/vnd.oma.drm");
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setDisplayName(String displayName) {
        customName = displayName;
    }

    /**
     * A null file is rejected with IllegalArgumentException before any field is set. The file's
     * metadata is read only here, so later changes on disk are not reflected.
     */
    public FileInfo(Context context, File file, DrmManagerClient drmClient) throws IllegalArgumentException{
        if (file == null) {
            throw new IllegalArgumentException();
        }
        this.file = file;
        this.context = context;
        this.drmClient = drmClient;
        lastModified = this.file.lastModified();
        name = this.file.getName();
        this.fileLength = this.file.length();
        this.directory = this.file.isDirectory();
    }
}
