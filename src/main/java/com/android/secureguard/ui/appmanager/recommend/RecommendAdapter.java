/*
 * Shows recommended apps from a private copy of the list, which setItems replaces as a whole
 * before redrawing every row. Each row loads its icon with Glide and shows the app's name. It also
 * shows the formatted size where the layout has a hint view. Its download button starts the APK
 * download through DownloadServer. Subclasses only change the row layout, by overriding getLayout.
 * The ViewHolder looks up the same view ids in whichever layout is used.
 */
package com.android.secureguard.ui.appmanager.recommend;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.secureguard.R;
import com.android.secureguard.ui.appmanager.AppManagerViewModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import lib.download.server.DownloadServer;
import lib.download.server.task.DownloadTask;

/**
 * The vertical list of recommended apps: icon, name, size and a download button.
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.ViewHolder> {

    protected final Context context;
    protected final AppManagerViewModel viewModel;
    private List<AppDetailResponse> items = new ArrayList<>();

    public RecommendAdapter(Context context, AppManagerViewModel viewModel) {
        this.context = context;
        this.viewModel = viewModel;
    }

    public void setItems(List<AppDetailResponse> items) {
        // The list is copied, so later changes to the caller's list cannot change what
        // getItemCount and onBindViewHolder see without a notify.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    protected int getLayout() {
        return R.layout.recommend_list_item;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(getLayout(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppDetailResponse app = items.get(position);
        // The launcher icon is shown until the image arrives. Glide drops an earlier load that is
        // still pending on a recycled icon view.
        Glide.with(context).load(app.data.imgUrl).placeholder(R.mipmap.ic_launcher).into(holder.icon);
        holder.title.setText(app.data.name);
        // A row layout with no hint view leaves size null, and then the size is simply not shown.
        if (holder.size != null) {
            holder.size.setText(Formatter.formatFileSize(context, app.data.fileSize));
        }
        // The lambda captures this position's app, so rebinding a recycled holder replaces the old
        // click target.
        holder.download.setOnClickListener(view -> download(app));
    }

    /**
     * Starts downloading the app's APK; the task keeps the app as its extra for the download list.
     */
    private void download(AppDetailResponse app) {
        // The task is requested with the package name and the download URL. extra1 is set before
        // start(), so it is already on the task's progress when the download begins.
        DownloadTask task = DownloadServer.request(app.data.pName, app.data.downloadUrl);
        task.progress.extra1 = app;
        task.start();
        // The toast only confirms the start and does not wait for any result.
        Toast.makeText(context, context.getString(R.string.download_started, app.data.name), Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView size;
        View download;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            // The size text goes into the view whose id is hint.
            size = itemView.findViewById(R.id.hint);
            download = itemView.findViewById(R.id.download);
        }
    }
}
