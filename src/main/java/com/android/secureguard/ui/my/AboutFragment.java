/*
 * Acts as the about screen (it extends BaseActivity): it shows the installed version and routes
 * taps to the back action or to the three legal pages. Legal pages open in UserAgreementActivity,
 * with the matching LegalLinks key as the entrance extra. After more than 15 taps on the version
 * label, it writes device diagnostics into the info view and posts a test notification. onCreate
 * sets the layout, makes the status bar transparent and binds views in initView. It then pads the
 * root by the status bar height so content starts below the bar.
 */
package com.android.secureguard.ui.my;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.secureguard.R;
import com.android.secureguard.base.BaseActivity;
import com.android.secureguard.libcommon.StatusBarUtils;

import java.lang.reflect.Method;

public class AboutFragment extends BaseActivity implements View.OnClickListener {

    ImageView backButton;
    TextView appNameView;
    TextView titleView;
    TextView infoView;
    LinearLayout rootLayout;

    /**
     * Counts taps on the version label and is never reset here, so the 16th tap and every later
     * tap rebuild the diagnostics and repost the notification.
     */
    private int clickCount;

    private MyViewModel viewModel;

    /**
     * Must run after setContentView, because every lookup goes to the inflated layout; the info
     * view is clickable but matches no onClick case.
     */
    private void initView() {
        backButton = findViewById(R.id.iv_title_left);
        appNameView = findViewById(R.id.zy_tv_appname);
        titleView = findViewById(R.id.tv_title);
        infoView = findViewById(R.id.tv_test_info);
        rootLayout = findViewById(R.id.rl_root);
        appNameView.setOnClickListener(this);
        infoView.setOnClickListener(this);
        findViewById(R.id.rl_title_back).setOnClickListener(this);
        findViewById(R.id.zy_rl_user_agreement).setOnClickListener(this);
        findViewById(R.id.zy_rl_privacy_statement).setOnClickListener(this);
        findViewById(R.id.zy_rl_qualification_certificate).setOnClickListener(this);
        backButton.setImageResource(R.drawable.toolbar_back);
        titleView.setText(getResources().getString(R.string.zy_about_me));
        appNameView.setText("当前版本" + getVersionName(true));
    }

    /**
     * Calls AppOpsManager.checkOp(int, int, String) by reflection for this uid and package. It
     * returns true only when the mode equals MODE_ALLOWED; a missing service or any lookup or
     * invocation exception yields false.
     */
    private boolean hasFloatWindowPermission(Context context) {
        boolean result = false;
        try {
            Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                return false;
            }
            Method method = appOps.getClass().getMethod("checkOp", int.class, int.class, String.class);
            if (method != null) {
                // Op 24 is the app-op for drawing over other apps
                result = ((int) method.invoke(appOps, 24, Binder.getCallingUid(), context.getPackageName())) == AppOpsManager.MODE_ALLOWED;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Reads versionName from this package's PackageInfo; the "1.1" default is returned only when
     * the package lookup throws.
     */
    private String getVersionName(boolean isPluginVersion) {
        String name = "1.1";

        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            if (isPluginVersion) {
                name = packageInfo.versionName;
            }
            name = packageInfo.versionName;
        } catch (Exception ignored) {
        }
        return name;
    }

    /**
     * UserAgreementActivity reads the entrance back under EXTRA_ENTRANCE to choose the page URL
     * and title.
     */
    private void openAgreement(String entrance) {
        Intent intent = new Intent(this, UserAgreementActivity.class);
        intent.putExtra(UserAgreementActivity.EXTRA_ENTRANCE, entrance);
        startActivity(intent);
    }

    /**
     * Builds one multi-line string that starts with a fixed header line and then lists the overlay
     * permission, build identifiers, SDK level and the upper-cased channel. It replaces the info
     * text with that string on each call.
     */
    private void showDeviceInfo() {
        String info = "uuid1:\n";

        info += "float windows permission:" + hasFloatWindowPermission(this);
        info += "\nbrand:" + Build.BRAND;
        info += "\nmodel:" + Build.MODEL;
        info += "\nmanufacturer:" + Build.MANUFACTURER;
        info += "\nandroid sdk version:" + Build.VERSION.SDK_INT;
        info += "\nchannel:" + "baidu".toUpperCase();
        infoView.setText(info);
        showTestNotification();
    }

    /**
     * From API 26 on, a notification must name an existing channel, so a high-importance channel
     * is created first; recreating the same id with the same values does nothing. Older releases
     * use the channel-less builder.
     */
    private void showTestNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this);
        } else {
            NotificationChannel channel = new NotificationChannel("channel_id_1", "channel_name_1", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(this, channel.getId());
        }
        builder.setWhen(System.currentTimeMillis())
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("test notification")
                .setContentText("test notification 1")
                .setTicker("test notification 2")
                .setAutoCancel(true);

        // The fixed id 555 makes each repeat replace the previous notification instead of stacking
        // a new one.
        notificationManager.notify(555, builder.build());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_title_back: {
                onBackPressed();
                break;
            }
            case R.id.zy_tv_appname: {
                // Tapping the version more than 15 times reveals debug info
                if (++clickCount > 15) {
                    showDeviceInfo();
                }
                break;
            }
            case R.id.zy_rl_user_agreement:
                openAgreement(LegalLinks.userAgreementKey);
                break;
            case R.id.zy_rl_privacy_statement:
                openAgreement(LegalLinks.privacyStatementKey);
                break;
            case R.id.zy_rl_qualification_certificate:
                openAgreement(LegalLinks.qualificationKey);
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: views exist only after setContentView, and rootLayout is non-null only after
     * initView, so the padding comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
        StatusBarUtils.setTransparentStatusBar(this);
        initView();
        rootLayout.setPadding(0, getStatusBarHeight(), 0, 0);
    }

    /**
     * Looks up the framework dimen by name; getIdentifier returns 0 when it is absent, and the
     * padding is then 0.
     */
    protected int getStatusBarHeight() {
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

}
