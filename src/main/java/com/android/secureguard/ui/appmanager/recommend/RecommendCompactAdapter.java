package com.android.secureguard.ui.appmanager.recommend;

import android.content.Context;

import com.android.secureguard.R;
import com.android.secureguard.ui.appmanager.AppManagerViewModel;

/**
 * The horizontal top row of recommended apps: icon over name, and a download button.
 */
public class RecommendCompactAdapter extends RecommendAdapter {

    public RecommendCompactAdapter(Context context, AppManagerViewModel viewModel) {
        super(context, viewModel);
    }

    @Override
    protected int getLayout() {
        return R.layout.recommend_compact_item;
    }
}
