/*
 * Lists what the cleanup screen provides to CleanupController and its helpers: view lookup, the
 * FileInfo list by index or as a collection, reloading a path, redraw notification, posting to the
 * UI thread and starting activities. CleanupController treats a null result from getItem as a
 * signal to reload the current path. It calls removeItem for each item once a delete has been
 * accepted.
 */
package com.android.wechatclean.ui;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.wechatclean.f.ItemActionListener;
import com.android.wechatclean.model.FileInfo;

import java.util.Collection;

public interface CleanupHost {
    public String formatPath(String path);
    public View findViewById2(int viewId);
    public int getItemCount();
    public void addItem(FileInfo item);
    public boolean loadPath(String name);
    public void removeItem(FileInfo item);
    public void updateTitle();
    public String getPathLabel(String path);
    public FileInfo getItem(int index);
    public boolean isSelectionMode();
    public void showItemDetails(FileInfo item);
    public void refreshList();
    public void finish();
    public ItemActionListener getAdapterCallback();
    public boolean hasView(int resId);
    public void notifyDataChanged();
    public Context getContext();

    public void setSelectAllVisible(boolean visible);
    public void setCleanupEnabled(boolean enabled);
    public Collection<FileInfo> getAllItems();

    public void runOnUiThread(Runnable runnable);
    public boolean isPositionSelectable(int position);

    public void startActivity(Intent intent);
    public void startActivityForResult(Intent intent, int requestCode);

    public FragmentManager getHostFragmentManager();
}
