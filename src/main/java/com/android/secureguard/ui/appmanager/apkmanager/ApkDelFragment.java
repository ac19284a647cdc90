/*
 * Delete screen for APK files: shows the ApkViewModel's list in an ApkCheckableAdapter, with a
 * select-all toggle and a delete button. The view model is taken from the activity scope, so
 * ApkManagerFragment gets the same instance, and the same list, when both run in the same
 * activity. Each LiveData update goes to adapter.setApkList; a delete posts the shortened list
 * back through that LiveData, so every observer of it sees the change.
 */
package com.android.secureguard.ui.appmanager.apkmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.secureguard.R;
import com.android.secureguard.base.BaseFragment;
import com.blankj.utilcode.util.AppUtils;

import java.util.List;

public class ApkDelFragment extends BaseFragment {
    private RecyclerView apkList;
    private ApkCheckableAdapter adapter;
    private ApkViewModel viewModel;
    /**
     * Holds the last state the toggle applied and is never reset. Example: a first tap sets true
     * and ticks all rows; after a delete the rebuilt rows are unchecked, so the next tap sets
     * false and leaves them unchecked.
     */
    private boolean selectedAll = false;

    private void setupViews(View root) {
        viewModel = new ViewModelProvider(getActivity()).get(ApkViewModel.class);
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
        }
        TextView selectAllTextView = root.findViewById(R.id.select_all);
        selectAllTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    // Each tap flips the state and applies it to every row; the notify below is
                    // needed because selectAll only changes the model.
                    selectedAll = !selectedAll;
                    adapter.selectAll(selectedAll);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        CardView delButton = root.findViewById(R.id.del_button);
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    // Deletes whatever rows are ticked; nothing happens when none are.
                    adapter.deleteChecked();
                }
            }
        });

        apkList = root.findViewById(R.id.apk_list);
        // Registered before the adapter is created, hence the null check; updates arrive only once
        // the view lifecycle has started, after the adapter exists.
        viewModel.getApkLiveData().observe(getViewLifecycleOwner(), new Observer<List<AppUtils.AppInfo>>() {
            @Override
            public void onChanged(List<AppUtils.AppInfo> infos) {
                if (adapter != null) adapter.setApkList(infos);
            }
        });

        // Gets the view model so deleteChecked can post the shortened list.
        adapter = new ApkCheckableAdapter(getContext(), viewModel);
        apkList.setAdapter(adapter);
        apkList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        apkList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_apk_del, container, false);
        setupViews(root);
        return root;
    }
}
