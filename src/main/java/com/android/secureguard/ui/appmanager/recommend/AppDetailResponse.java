package com.android.secureguard.ui.appmanager.recommend;

import java.io.Serializable;

/**
 * One recommended app as the recommendation server describes it. Serializable, because a download
 * task keeps it as its extra.
 */
public class AppDetailResponse implements Serializable {

    public Data data;

    public static class Data implements Serializable {
        public String imgUrl;
        public String name;
        public long fileSize;
        public String pName;
        public String downloadUrl;
    }
}
