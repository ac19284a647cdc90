/*
 * A LinearLayout row that bind fills from one FileInfo. Text goes in through
 * FileCleanupUtil.setTextViewText, and the checkbox shows the item's selected flag.
 */
package com.android.wechatclean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.wechatclean.R;
import com.android.wechatclean.f.FileCleanupUtil;
import com.android.wechatclean.f.ItemActionListener;
import com.android.wechatclean.model.FileInfo;
import com.android.wechatclean.ui.CleanupController;

/**
 * One row of the file list: name, size, date and the selection mark.
 */
public class FileListItem extends LinearLayout {

    public FileListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(Context context, FileInfo item, CleanupController controller, ItemActionListener listener) {
        // Every view is set on each bind, including the checkbox, so a reused row keeps nothing
        // from the item it showed before.
        FileCleanupUtil.setTextViewText(this, R.id.file_name, item.label);
        // The size shown is the item's sizeOnDisk, as formatted by FileCleanupUtil.formatSize.
        FileCleanupUtil.setTextViewText(this, R.id.file_size, FileCleanupUtil.formatSize(item.sizeOnDisk));
        FileCleanupUtil.setTextViewText(this, R.id.file_date, item.dateText);
        ((CheckBox) findViewById(R.id.file_checkbox)).setChecked(item.selected);
    }
}
