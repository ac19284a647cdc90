package com.baidu.mobads.nativecpu;

import android.view.View;

import java.util.List;

/**
 * Part of the stand-in for Baidu's content SDK: one item of a page.
 */
public interface IBasicCPUData {
    String getType();

    List<String> getSmallImageUrls();

    List<String> getImageUrls();

    String getThumbUrl();

    String getTitle();

    String getDesc();

    String getBrandName();

    String getAuthor();

    int getDuration();

    int getPlayCounts();

    /** Opens the item's page. */
    void handleClick(View view);

    void onImpression(View view);
}
