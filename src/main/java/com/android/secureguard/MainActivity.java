package com.android.secureguard;

import android.Manifest.permission;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.android.secureguard.base.BaseActivity;
import com.android.secureguard.libcommon.PermissionUtils;
import com.android.secureguard.libcommon.StatusBarUtils;
import com.android.secureguard.ui.find.FindFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The launcher: the Home, Find and My tabs under a bottom navigation bar.
 */
public class MainActivity extends BaseActivity {

    private static final String[] START_PERMISSIONS = {permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE,
            permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The My tab pads its root by the status bar's height.
        StatusBarUtils.setTransparentStatusBar(this);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        NavHostFragment navHost = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        NavController navController = navHost.getNavController();
        NavigationUI.setupWithNavController(navView, navController);

        // The storage entries of the Home grid and the Find tab's location only check these; this is
        // where they are asked for.
        if (!PermissionUtils.arePermissionsGranted(START_PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, START_PERMISSIONS, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FindFragment.releaseViews();
    }
}
