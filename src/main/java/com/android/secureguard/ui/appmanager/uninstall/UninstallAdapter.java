/*
 * Lists the installed non-system apps, leaving out this app itself, as checkable rows and requests
 * uninstallation of the checked ones. Each row's checkbox carries its UninstallItem as a tag, so a
 * checkbox change is written back to that item and the selection survives view recycling.
 * Uninstalling only issues requests through FileUtils; removeUninstalled, called later by the
 * host, removes the checked items whose packages FileUtils.isAppInstalled no longer finds.
 */
package com.android.secureguard.ui.appmanager.uninstall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.secureguard.R;
import com.android.secureguard.libcommon.FileUtils;
import com.blankj.utilcode.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UninstallAdapter extends RecyclerView.Adapter<UninstallAdapter.UninstallViewHolder> {
    private List<UninstallItem> items;
    private Context context;

    /**
     * Builds the whole list once, at construction, with every item unchecked; apps installed or
     * removed later are not picked up by this adapter instance.
     */
    public UninstallAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
        for (AppUtils.AppInfo app : FileUtils.listInstalledApps()) {
            if (app.isSystem() || app.getPackageName().equals(context.getPackageName())) continue;
            items.add(new UninstallItem(app, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull UninstallViewHolder holder, int position) {
        UninstallItem uninstallItem = items.get(position);
        holder.icon.setImageDrawable(uninstallItem.getAppInfo().getIcon());
        holder.title.setText(uninstallItem.getAppInfo().getName());
        holder.hint.setText("版本：" + uninstallItem.getAppInfo().getVersionName());
        // The tag is set before setChecked, so a change listener fired by setChecked on a recycled
        // row updates this item rather than the one the row showed before.
        holder.checkbox.setTag(uninstallItem);
        holder.checkbox.setChecked(uninstallItem.isChecked());
    }

    @NonNull
    @Override
    public UninstallViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
        return new UninstallViewHolder(view);
    }

    /**
     * Issues one uninstall request per checked item and leaves the list unchanged; items are
     * removed only in removeUninstalled.
     */
    public void uninstallChecked() {
        for (UninstallItem item : items) {
            if (item.isChecked()) {
                FileUtils.uninstallApp(item.getAppInfo().getPackageName());
            }
        }
    }

    /**
     * 移除已经卸载
     */
    public void removeUninstalled() {
        if (items == null) {
            return;
        }
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // list. A checked app that is still installed stays listed and checked.
        Iterator<UninstallItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            UninstallItem item = iterator.next();
            if (item.isChecked() && !FileUtils.isAppInstalled(item.getAppInfo().getPackageName())) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
    class UninstallViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView hint;
        private CheckBox checkbox;
        public UninstallViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            hint = itemView.findViewById(R.id.hint);
            checkbox = itemView.findViewById(R.id.checkbox);
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A null tag means the row has not been bound yet, so the change is ignored.
                    UninstallItem item = (UninstallItem) buttonView.getTag();
                    if (item != null) {
                        item.setChecked(isChecked);
                    }
                }
            });
        }
    }
}
