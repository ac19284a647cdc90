/*
 * Lists installed apps whose cache is above zero so the user can tick and clear them. The
 * constructor does the whole scan synchronously and reports every package to the ScanListener, so
 * it holds up whichever thread builds it. Each row's checkbox writes straight into its ClearItem
 * through one shared listener. selectAll and removeSelected act on those flags and then refresh
 * the whole list, and getTotalSize sums whatever rows remain.
 */
package com.android.secureguard.ui.clear;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.secureguard.R;
import com.android.secureguard.libcommon.FileUtils;
import com.android.secureguard.libcommon.StorageUtils;
import com.android.secureguard.libcommon.SizeFormatter;
import com.blankj.utilcode.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClearAdapter extends RecyclerView.Adapter<ClearAdapter.ItemViewHolder> {

  /**
   * Called once for each installed app during the constructor's scan, whether or not that app had
   * any cache.
   */
  public interface ScanListener{
    void onFileScanned(String path);
  }
  private Context context;
  private List<ClearItem> items = new ArrayList<>();

  public ClearAdapter(Context context, ScanListener listener){
    this.context = context;
    for(AppUtils.AppInfo appInfo: FileUtils.listInstalledApps()){
      // Only apps reporting a cache above zero become rows, so a size of zero or less is skipped.
      if(StorageUtils.getAppCacheSize(appInfo.getPackageName()) > 0){
        items.add(new ClearItem(appInfo, StorageUtils.getAppCacheSize(appInfo.getPackageName())));
      }
      listener.onFileScanned(appInfo.getPackageName());
    }
  }

  /**
   * Sums the sizes of every remaining row, selected or not. With no rows it returns 0.
   */
  public long getTotalSize(){
    long size = 0;
    for(ClearItem item : items){
      size += item.getSize();
    }

    return size;
  }

  /**
   * One instance serves every row. The ClearItem is read from the checkbox tag, so a recycled
   * checkbox always updates the item it was last bound to.
   */
  CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
      ClearItem item = (ClearItem) compoundButton.getTag();
      item.setSelected(b);
    }
  };

  @Override
  public void onBindViewHolder(ItemViewHolder holder, int position) {
    ClearItem item = items.get(position);
    AppUtils.AppInfo appInfo = item.getAppInfo();
    holder.title.setText(appInfo.getName());
    String hint = SizeFormatter.formatSize(item.getSize());
    holder.size.setText(hint);
    holder.icon.setImageDrawable(appInfo.getIcon());
    // The tag must point at the new item before setChecked runs. The listener fires on a change
    // and writes to whatever item the tag holds, so setting the tag afterwards would copy this
    // row's state onto the previously bound item.
    holder.checkBox.setTag(item);
    holder.checkBox.setOnCheckedChangeListener(checkListener);
    holder.checkBox.setChecked(item.isSelected());
  }

  @Override
  public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.clear_app_list_item, viewGroup, false);
    return new ItemViewHolder(view);
  }

  /**
   * Clears the cache of each selected app and drops its row, while unselected rows stay. Removing
   * through the iterator avoids the ConcurrentModificationException that removing inside a
   * for-each would raise.
   */
  public void removeSelected(){
    Iterator<ClearItem> iterator = items.iterator();
    while (iterator.hasNext()){
      ClearItem item = iterator.next();
      if(item.isSelected()){
        StorageUtils.cleanAppCache(item.getAppInfo().getPackageName());
        iterator.remove();
      }
    }

    // Rows shift position after removals, so the whole list is rebound instead of notifying single
    // items.
    notifyDataSetChanged();
  }

  /**
   * Sets every row's flag directly; the rebind that follows makes the checkboxes match.
   */
  public void selectAll(boolean select){
    for(ClearItem item : items){
      item.setSelected(select);
    }

    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  class ItemViewHolder extends RecyclerView.ViewHolder {
    private TextView title;
    private TextView size;
    private ImageView icon;
    private CheckBox checkBox;

    public ItemViewHolder(View itemView) {
      super(itemView);
      title = itemView.findViewById(R.id.title);
      size = itemView.findViewById(R.id.hint);
      icon = itemView.findViewById(R.id.icon);
      checkBox = itemView.findViewById(R.id.checkbox);
    }
  }
}
