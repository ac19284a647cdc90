/*
 * Screen that loads the uninstall list in the background through BusHelper, then attaches the
 * adapter and enables the uninstall button. The button sends uninstall requests for the checked
 * apps, and every onResume after loading lets the adapter remove the checked apps that
 * FileUtils.isAppInstalled no longer finds.
 */
package com.android.secureguard.ui.appmanager.uninstall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.secureguard.R;
import com.android.secureguard.base.BaseFragment;
import com.android.secureguard.libcommon.BusHelper;

public class UninstallFragment extends BaseFragment {
    private RecyclerView uninstallList;
    private CardView uninstallButton;
    private UninstallAdapter adapter;

    /**
     * The adapter is built inside doInBackground because its constructor lists every installed
     * app; only onSuccess touches the RecyclerView and the button.
     */
    private void loadApps() {
        BusHelper.register(new BusHelper.EventSubscriber<UninstallAdapter>() {
            @Override
            public UninstallAdapter doInBackground() throws Throwable {
                adapter = new UninstallAdapter(getContext());
                return adapter;
            }

            @Override
            public void onSuccess(UninstallAdapter adapter) {
                try {
                    // Uses the adapter field, which holds the same object that doInBackground
                    // returned as the parameter.
                    uninstallList.setAdapter(UninstallFragment.this.adapter);
                    uninstallList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                    uninstallList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    // The button becomes clickable only once the adapter exists, so its click
                    // handler does not reach a null adapter.
                    uninstallButton.setClickable(true);
                } catch (Exception e) {
                }

            }
        });
    }

    private void initViews(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Assumes the fragment is hosted by an AppCompatActivity; the cast fails otherwise.
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
        }
        uninstallList = view.findViewById(R.id.uninstall_list);
        uninstallButton = view.findViewById(R.id.uninstall_button);
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.uninstallChecked();
            }
        });
        // This must come after setOnClickListener, because setting a click listener makes the view
        // clickable again.
        uninstallButton.setClickable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_uninstall, container, false);
        initViews(view);
        loadApps();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until the background load has finished, so a resume before that
        // skips the cleanup.
        if (adapter != null) {
            // Drops checked items whose package no longer passes the FileUtils.isAppInstalled check.
            adapter.removeUninstalled();
        }
    }
}
