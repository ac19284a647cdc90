/*
 * Sorts files into type constants by the prefix of their MIME type, and returns TYPE_FOLDER for
 * folders.
 */
package com.android.wechatclean.model;

import android.content.Context;

/**
 * Media types of files and folders; 0 is left for "not yet computed".
 */
public class FileTypeUtils {

    public static final int TYPE_OTHER = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_FOLDER = 5;

    public static int getFolderType(Context context, FileInfo folder) {
        return TYPE_FOLDER;
    }

    /**
     * Null or unmatched types, such as "application/pdf", give TYPE_OTHER. The match is
     * case-sensitive, so "IMAGE/png" also gives TYPE_OTHER.
     */
    public static int getFileType(String mimeType) {
        if (mimeType == null) {
            return TYPE_OTHER;
        }
        if (mimeType.startsWith("image/")) {
            return TYPE_IMAGE;
        }
        if (mimeType.startsWith("audio/")) {
            return TYPE_AUDIO;
        }
        if (mimeType.startsWith("video/")) {
            return TYPE_VIDEO;
        }
        return TYPE_OTHER;
    }
}
