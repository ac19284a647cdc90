/*
 * Lists the APK files found on storage, each with an install button, and links to the delete
 * screen. It reads the activity-scoped ApkViewModel, whose LiveData is posted again each time a
 * file is parsed; every update replaces the adapter's list. A scanning label stays until the first
 * non-null list arrives and turns into a no-packages message when the view model posts null.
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
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.secureguard.R;
import com.android.secureguard.base.BaseFragment;
import com.blankj.utilcode.util.AppUtils;

import java.util.List;

public class ApkManagerFragment extends BaseFragment {
    private RecyclerView apkList;
    private ApkInstallAdapter adapter;
    private ApkViewModel viewModel;
    private TextView scanningText;

    private void setupViews(View root) {
        viewModel = new ViewModelProvider(getActivity()).get(ApkViewModel.class);
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
        }
        // Shows the scan is still running until the first list arrives.
        scanningText = root.findViewById(R.id.scaning);
        TextView delButton = root.findViewById(R.id.del_btn);
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks the controller up on each click through the activity's host_app_manager
                // view, then opens the delete screen.
                Navigation.findNavController(getActivity(),
                        R.id.host_app_manager).navigate(R.id.navigation_apk_del);
            }
        });

        apkList = root.findViewById(R.id.apk_list);
        viewModel.getApkLiveData().observe(getViewLifecycleOwner(), new Observer<List<AppUtils.AppInfo>>() {
            @Override
            public void onChanged(List<AppUtils.AppInfo> infos) {
                // ApkViewModel posts null only when it finds no APK files; the label then switches
                // to a no-packages message and stays visible.
                if (infos == null) scanningText.setText("没有apk安装包！");
                else {
                    scanningText.setVisibility(View.GONE);
                }
                // The adapter is set by then, since updates are delivered only after the view
                // lifecycle starts, after setupViews has assigned it; a null list gives zero rows.
                adapter.setApkList(infos);
                adapter.notifyDataSetChanged();
            }
        });

        // Gets the view model, though rows show only what the observer above passes in.
        adapter = new ApkInstallAdapter(getContext(), viewModel);
        apkList.setAdapter(adapter);
        apkList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        apkList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_apk_manager, container, false);
        setupViews(root);
        return root;
    }

}
