package com.zfdang.touchhelper;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.android.secureguard.R;

/**
 * Stand-in for the ad-skip program (TouchHelper), another app that the Home grid starts. It only
 * says what it stands for.
 */
public class TouchHelperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.touch_helper_stand_in);
        setContentView(text);
    }
}
