/*
 * Inflates new list rows or reuses old ones, and binds each row's FileListItem view to a FileInfo.
 * The entry shown at a position comes from CleanupController.getItemAt, which reads the host's
 * list. The list passed to ArrayAdapter still sets the row count.
 */
package com.android.wechatclean.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.wechatclean.f.ItemActionListener;
import com.android.wechatclean.model.FileInfo;
import com.android.wechatclean.view.FileListItem;

import java.util.List;

public class FileListAdapter extends ArrayAdapter<FileInfo> {
    private CleanupController controller;
    private Context context;
    private LayoutInflater inflater;
    private ItemActionListener actionListener;
    private int layoutResId;

    public FileListAdapter(Context context, int layoutResId, List<FileInfo> entries, CleanupController controller, ItemActionListener actionListener) {
        super(context, layoutResId, entries);
        this.inflater = LayoutInflater.from(context);
        this.controller = controller;
        this.actionListener = actionListener;
        this.context = context;
        this.layoutResId = layoutResId;
    }

    /**
     * The row layout's root must be a FileListItem, or the cast throws. An entry that is null or
     * has a null path is not bound, and the row is returned without new data.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FileListItem item;
        if (row == null) {
            row = this.inflater.inflate(layoutResId, parent, false);
            item = (FileListItem) row;
        } else {
            item = (FileListItem) row;
        }
        FileInfo entry = this.controller.getItemAt(position);
        if (entry != null && entry.path != null) {
            item.bind(this.context, entry, this.controller, this.actionListener);
        }
        return row;
    }
}
