/*
 * Lists APK files with one checkbox per row for the delete screen, letting the user tick single
 * rows or all of them and then delete the ticked files. setApkList wraps each AppInfo in a
 * CheckedItem; each row's checkbox carries its CheckedItem as tag so one shared listener writes
 * the new state back. deleteChecked removes the ticked files from disk and from both lists, then
 * posts the remaining list through ApkViewModel, whose observer in ApkDelFragment calls setApkList
 * again and so rebuilds every item unchecked.
 */
package com.android.secureguard.ui.appmanager.apkmanager;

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
import com.android.secureguard.libcommon.StorageUtils;
import com.blankj.utilcode.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps one CheckedItem per entry so checked state survives view recycling. Rows bind from
 * checkedItems, not from apkInfos.
 */
public class ApkCheckableAdapter extends RecyclerView.Adapter<ApkCheckableAdapter.CheckableViewHolder> {
    private Context context;
    private ApkViewModel viewModel;
    private List<AppUtils.AppInfo> apkInfos;
    /**
     * Starts empty so getItemCount gives 0 before the first setApkList.
     */
    private List<CheckedItem> checkedItems = new ArrayList<>();

    public ApkCheckableAdapter(Context context, ApkViewModel viewModel) {
        this.context = context;
        this.viewModel = viewModel;
    }


    /**
     * An explicit iterator is used so entries can be removed during the loop without a
     * ConcurrentModificationException.
     */
    public void deleteChecked() {
        if (checkedItems == null) return;
        Iterator<CheckedItem> iterator = checkedItems.iterator();
        while (iterator.hasNext()) {
            CheckedItem item = iterator.next();
            if (item.checked) {
                StorageUtils.deleteApkFile(item.apkInfo.getPackagePath());
                iterator.remove();
                // apkInfos is the list object last passed to setApkList, which keeps it as given
                // rather than copying it, so this removes from the list received from the
                // LiveData.
                apkInfos.remove(item.apkInfo);
                viewModel.getApkLiveData().postValue(apkInfos);
            }
        }
        // Refreshes the rows at once instead of waiting for the posted list to reach the observer.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull CheckableViewHolder holder, int position) {
        // position indexes checkedItems, which setApkList keeps one-to-one and in the same order
        // as apkInfos.
        CheckedItem item = checkedItems.get(position);
        holder.iconView.setImageDrawable(item.apkInfo.getIcon());
        holder.titleView.setText(item.apkInfo.getName());
        // Shows the version name after a fixed label.
        holder.hintView.setText("版本：" + item.apkInfo.getVersionName());
        // The tag is set before setChecked: if the shared listener from an earlier bind fires on a
        // recycled holder, it then writes to this row's item, and with the value that item already
        // holds.
        holder.checkBox.setTag(item);
        holder.checkBox.setChecked(item.checked);
        holder.checkBox.setOnCheckedChangeListener(checkListener);
    }

    @NonNull
    @Override
    public CheckableViewHolder onCreateViewHolder(@NonNull ViewGroup group, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.apk_list_item, group, false);
        return new CheckableViewHolder(v);
    }

    /**
     * Changes only the model; the caller must call notifyDataSetChanged for the checkboxes to
     * redraw, as ApkDelFragment does.
     */
    public void selectAll(boolean state) {
        Iterator<CheckedItem> iterator = checkedItems.iterator();
        while (iterator.hasNext()) {
            CheckedItem item = iterator.next();
            item.checked = state;
        }
    }


    public void setApkList(List<AppUtils.AppInfo> infos) {
        apkInfos = infos;
        List<CheckedItem> items = new ArrayList<>();
        // The view model posts null when no APK files were found.
        if (infos != null) {
            for (AppUtils.AppInfo info : infos) {
                items.add(new CheckedItem(info));
            }
        }
        // Fresh CheckedItems mean every row starts unchecked after each update.
        checkedItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero when no items are set.
        return checkedItems == null ? 0 : checkedItems.size();
    }

    class CheckableViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private TextView hintView;
        private TextView installButton;
        private CheckBox checkBox;

        public CheckableViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            hintView = itemView.findViewById(R.id.hint);
            installButton = itemView.findViewById(R.id.install_btn);
            // This adapter shares apk_list_item with the install list, so it hides the install
            // button and shows the checkbox.
            installButton.setVisibility(View.INVISIBLE);
            checkBox = itemView.findViewById(R.id.checkbox);
            checkBox.setVisibility(View.VISIBLE);
        }
    }

    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
            // The tag was set in onBindViewHolder, so a checkbox always maps to the item it
            // currently shows.
            CheckedItem item = (CheckedItem) compoundButton.getTag();
            item.checked = state;

        }
    };

    /**
     * Pairs an AppInfo with its selection flag, which starts false.
     */
    class CheckedItem {
        public AppUtils.AppInfo apkInfo;
        public boolean checked;

        public CheckedItem(AppUtils.AppInfo info) {
            apkInfo = info;
            checked = false;
        }
    }
}
