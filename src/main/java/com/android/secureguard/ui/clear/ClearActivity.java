/*
 * Shows the cache-clearing screen by running the base activity's onCreate first and then inflating
 * the activity_clear layout.
 */
package com.android.secureguard.ui.clear;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.android.secureguard.R;
import com.android.secureguard.base.BaseActivity;

public class ClearActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear);
    }
}
