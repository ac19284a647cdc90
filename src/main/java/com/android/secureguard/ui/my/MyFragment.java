/*
 * Shows the "my" tab: it inflates its layout, attaches one click listener to five rows and shows
 * the app version from DeviceInfo in a format string. Taps start Bugly's upgrade check, open the
 * feedback SDK's screen, start the about activity, or open the system app-details page for this
 * package. bindViews runs inside onCreateView on the freshly inflated root, so every lookup goes
 * through that root. The root is padded by the status bar height.
 */
package com.android.secureguard.ui.my;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.android.secureguard.R;
import com.android.secureguard.base.BaseFragment;
import com.android.secureguard.libcommon.BaseApplication;
import com.android.secureguard.libcommon.DeviceInfo;
import com.tencent.bugly.beta.Beta;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    RelativeLayout aboutLayout;
    RelativeLayout updateLayout;
    RelativeLayout suggestionsLayout;
    RelativeLayout clearLayout;
    RelativeLayout settingsLayout;
    TextView updateTextView;
    LinearLayout rootLayout;

    private MyViewModel viewModel;

    /**
     * Lookups use the root passed in, because getView() still returns null until onCreateView has
     * returned.
     */
    private void bindViews(View root) {
        aboutLayout = root.findViewById(R.id.my_about_layout);
        updateLayout = root.findViewById(R.id.my_update_layout);
        suggestionsLayout = root.findViewById(R.id.my_suggestions_layout);
        clearLayout = root.findViewById(R.id.my_clear_layout);
        settingsLayout = root.findViewById(R.id.my_settings_layout);
        aboutLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        suggestionsLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        updateTextView = root.findViewById(R.id.my_update_text);
        // The version name fills the placeholder in the zy_settings_update_ver string resource.
        updateTextView.setText(getString(R.string.zy_settings_update_ver, DeviceInfo.getAppVersionName()));
        rootLayout = root.findViewById(R.id.my_root_view);
        rootLayout.setPadding(0, getStatusBarHeight(), 0, 0);
    }

    /**
     * Same name-based lookup as in the activities; it returns 0 when the framework dimen is
     * missing.
     */
    protected int getStatusBarHeight() {
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_update_layout:
                Beta.checkUpgrade();
                break;
            case R.id.my_suggestions_layout:
                FeedbackAPI.openFeedbackActivity();
                break;
            case R.id.my_about_layout: {
                Intent intent = new Intent(getContext(), AboutFragment.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }
            case R.id.my_settings_layout: {
                // The settings app selects the app from a data URI of the form package:<name>,
                // built here from the application context's package name.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + BaseApplication.getContext().getPackageName()));
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to this fragment, so the same instance comes back across configuration changes
        // while the fragment lives.
        viewModel = new ViewModelProvider(this).get(MyViewModel.class);
        View root = inflater.inflate(R.layout.activity_my, container, false);
        bindViews(root);
        return root;
    }

}
