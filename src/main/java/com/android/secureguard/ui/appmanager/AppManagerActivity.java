/*
 * Shows the activity_app_manager layout on creation; the app-manager fragments reach their
 * navigation controller through this activity's views.
 */
package com.android.secureguard.ui.appmanager;

import android.os.Bundle;

import com.android.secureguard.R;
import com.android.secureguard.base.BaseActivity;

public class AppManagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
