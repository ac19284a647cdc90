/*
 * Builds the app-manager home screen. It has three entry rows that navigate to the APK manager,
 * download manager and uninstall destinations, a horizontal top row and a vertical recommendation
 * list. Both lists are fed by an activity-scoped AppManagerViewModel, whose two LiveData streams
 * push whole lists into the matching adapters; the adapters also get the view model itself. A
 * shared loading label is hidden once either stream delivers a non-empty list. setupViews runs
 * from onCreateView, so views, observers and adapters are rebuilt each time the fragment's view is
 * created.
 */
package com.android.secureguard.ui.appmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.secureguard.R;
import com.android.secureguard.base.BaseFragment;
import com.android.secureguard.ui.appmanager.recommend.AppDetailResponse;
import com.android.secureguard.ui.appmanager.recommend.RecommendAdapter;
import com.android.secureguard.ui.appmanager.recommend.RecommendCompactAdapter;

import java.util.List;

public class AppManagerFragment extends BaseFragment {
    private AppManagerViewModel viewModel;

    private LinearLayout apkManagerEntry;
    private LinearLayout apkDownloadEntry;
    private LinearLayout uninstallEntry;
    /**
     * Set once in setupViews and reused by all three entry click handlers.
     */
    NavController navController;

    private RecyclerView topList;
    private RecyclerView recommendList;

    private RecommendCompactAdapter topAdapter;
    private RecommendAdapter recommendAdapter;

    private void setupViews(View root) {
        TextView loadingText = root.findViewById(R.id.loading_text);

        // Scoping to the activity keeps one instance, and so one recommendation load, across
        // recreations of this fragment's view and shares it with other fragments of the same
        // activity.
        viewModel = new ViewModelProvider(getActivity()).get(AppManagerViewModel.class);
        // The observers are registered before the adapters exist, hence the null checks; delivery
        // to a view-lifecycle observer waits until that lifecycle is started, by which time
        // setupViews has created both adapters.
        viewModel.getRecommendLiveData().observe(getViewLifecycleOwner(),
                new Observer<List<AppDetailResponse>>() {
                    @Override
                    public void onChanged(List<AppDetailResponse> list) {
                        // A non-empty list from either stream hides the label; an empty list
                        // leaves it as it is, and nothing here shows it again.
                        if (list.size() > 0) loadingText.setVisibility(View.GONE);
                        if (recommendAdapter != null) recommendAdapter.setItems(list);
                    }
                });

        viewModel.getTopLiveData().observe(getViewLifecycleOwner(),
                new Observer<List<AppDetailResponse>>() {
                    @Override
                    public void onChanged(List<AppDetailResponse> list) {
                        if (list.size() > 0) loadingText.setVisibility(View.GONE);
                        if (topAdapter != null) topAdapter.setItems(list);
                    }
                });

        // findNavController throws if the activity has no navigation host with this id, so that
        // view must already be in the activity's hierarchy when this runs.
        navController = Navigation.findNavController(getActivity(), R.id.host_app_manager);

        apkManagerEntry = root.findViewById(R.id.apk_manager);
        apkManagerEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navController.navigate(R.id.navigation_apk_manager);
            }
        });

        apkDownloadEntry = root.findViewById(R.id.apk_download);
        apkDownloadEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navController.navigate(R.id.navigation_download_manager);
            }
        });

        uninstallEntry = root.findViewById(R.id.app_uninstall);
        uninstallEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navController.navigate(R.id.navigation_uninstall);
            }
        });

        recommendList = root.findViewById(R.id.recommend_list);
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        // The cast requires the host to be an AppCompatActivity; installing the toolbar as the
        // action bar is what lets the up arrow be enabled below.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Both adapters get the view model, not only the data lists, which keep arriving through
        // the observers above.
        recommendAdapter = new RecommendAdapter(getContext(), viewModel);
        recommendList.setAdapter(recommendAdapter);
        recommendList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        topList = root.findViewById(R.id.recommend_list_top);
        topAdapter = new RecommendCompactAdapter(getContext(), viewModel);
        topList.setAdapter(topAdapter);
        // The compact top row scrolls sideways, unlike the vertical recommendation list.
        topList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_app_manager, container, false);
        setupViews(root);
        return root;
    }
}
