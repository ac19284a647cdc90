/*
 * Lists APK files with an install button per row; tapping it passes the file's package path to
 * FileUtils.installApk. setApkList replaces the whole list and may pass null, which shows no rows.
 */
package com.android.secureguard.ui.appmanager.apkmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.secureguard.R;
import com.android.secureguard.libcommon.FileUtils;
import com.blankj.utilcode.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ApkInstallAdapter extends RecyclerView.Adapter<ApkInstallAdapter.InstallViewHolder> {
    private Context context;
    /**
     * Starts empty; setApkList may replace it with null, which getItemCount counts as zero rows.
     */
    private List<AppUtils.AppInfo> apkInfos= new ArrayList<>();

    public ApkInstallAdapter(Context context, ApkViewModel viewModel) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull InstallViewHolder holder, int position) {
        AppUtils.AppInfo apkInfo = apkInfos.get(position);
        holder.iconView.setImageDrawable(apkInfo.getIcon());
        holder.titleView.setText(apkInfo.getName());
        holder.hintView.setText("版本：" + apkInfo.getVersionName());
        // The tag carries the row's AppInfo, so one shared click listener serves every row and a
        // recycled holder installs the file it now shows.
        holder.installButton.setTag(apkInfo);
        holder.installButton.setOnClickListener(clickListener);
    }

    @NonNull
    @Override
    public InstallViewHolder onCreateViewHolder(@NonNull ViewGroup group, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.apk_list_item, group, false);
        return new InstallViewHolder(v);
    }

    public void setApkList(List<AppUtils.AppInfo> infos) {
        apkInfos = infos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return apkInfos == null ? 0 : apkInfos.size();
    }

    class InstallViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private TextView hintView;
        private TextView installButton;
        private CheckBox checkBox;

        /**
         * Only the views bound here are looked up; the install button keeps the visibility the
         * shared apk_list_item layout gives it.
         */
        public InstallViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            hintView = itemView.findViewById(R.id.hint);
            installButton = itemView.findViewById(R.id.install_btn);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag was set in onBindViewHolder, so the tapped button maps to its row's AppInfo.
            AppUtils.AppInfo apkInfo = (AppUtils.AppInfo) view.getTag();
            FileUtils.installApk(apkInfo.getPackagePath());
        }
    };
}
