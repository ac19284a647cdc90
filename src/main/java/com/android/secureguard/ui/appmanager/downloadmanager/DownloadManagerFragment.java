/*
 * Builds the download screen. The fragment's toolbar becomes the activity's action bar, and its Up
 * arrow goes back through BaseActivity. A vertical RecyclerView shows the adapter's items under
 * the filter picked in a TabLayout. Each tab's position is passed on as the filter value, so the
 * tab order must match the adapter's filter values. The adapter's listeners are detached whenever
 * the filter changes and again when the view is destroyed.
 */
package com.android.secureguard.ui.appmanager.downloadmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.secureguard.R;
import com.android.secureguard.base.BaseFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * The download list with its three filters: all, in progress, completed.
 */
public class DownloadManagerFragment extends BaseFragment {
    private DownloadListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_download_manager, container, false);
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        // The host must be an AppCompatActivity, both for this cast and for setSupportActionBar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        // The Up arrow is only enabled when setting the toolbar actually produced an action bar.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
        }

        adapter = new DownloadListAdapter(getContext());
        RecyclerView list = root.findViewById(R.id.download_list);
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        list.setAdapter(adapter);
        // The list starts with all downloads, because the tab listener only handles later
        // selections.
        adapter.setFilter(DownloadListAdapter.FILTER_ALL);

        TabLayout filters = root.findViewById(R.id.filter_tabs);
        filters.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Listeners are keyed by the filter, so they go before it changes.
                adapter.detachListeners();
                adapter.setFilter(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the listeners here keeps them from outliving the views they update.
        adapter.detachListeners();
    }
}
