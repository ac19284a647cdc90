/*
 * Robolectric tests for the My tab of MainActivity and for the about and legal pages reached from
 * it. openMyTab switches to the tab, drains the main looper and clears started activities, so
 * nextStarted() afterwards returns only what a test's own clicks started. The about page and the
 * legal web page are built as activities from an intent, either the one the tab started or one the
 * test builds. They are then driven through clicks, web view client callbacks and back presses.
 */
package com.android.secureguard.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.android.secureguard.MainActivity;
import com.android.secureguard.R;
import com.tencent.bugly.beta.Beta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MyTest {

    private MainActivity openMyTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.navigation_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing here drops anything started while building the activity and switching tabs.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return activity;
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void versionLineShowsVersionName() {
        TextView text = openMyTab().findViewById(R.id.my_update_text);
        assertEquals("当前版本 1.0.0", text.getText().toString());
    }

    @Test
    public void updateCheckAndFeedbackAnswer() {
        MainActivity activity = openMyTab();
        activity.findViewById(R.id.my_update_layout).performClick();
        // Each row's toast equals the ANSWER constant of the class that row calls: Beta for the
        // update check, FeedbackAPI for suggestions.
        assertEquals(Beta.ANSWER, ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.my_suggestions_layout).performClick();
        assertEquals(FeedbackAPI.ANSWER, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appSettingsOpensDetailsOfThisPackage() {
        openMyTab().findViewById(R.id.my_settings_layout).performClick();
        Intent intent = nextStarted();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        // The data URI names this app's own package.
        assertEquals("package:com.android.secureguard", intent.getDataString());
    }

    @Test
    public void aboutShowsVersionLegalEntriesAndHiddenInfo() {
        openMyTab().findViewById(R.id.my_about_layout).performClick();
        Intent intent = nextStarted();
        assertEquals(AboutFragment.class.getName(), intent.getComponent().getClassName());
        // AboutFragment is launched as an activity, so it is built from the intent the about row
        // started.
        AboutFragment about = Robolectric.buildActivity(AboutFragment.class, intent).setup().get();
        assertEquals("当前版本1.0.0", ((TextView) about.findViewById(R.id.zy_tv_appname)).getText().toString());

        about.findViewById(R.id.zy_rl_qualification_certificate).performClick();
        // The qualification row passes its key in EXTRA_ENTRANCE, the same extra that selects the
        // URL and title on the legal page tested below.
        assertEquals(LegalLinks.qualificationKey, nextStarted().getStringExtra(UserAgreementActivity.EXTRA_ENTRANCE));

        TextView info = about.findViewById(R.id.tv_test_info);
        // Fifteen taps on the version text leave the info line empty; the sixteenth fills it with
        // a uuid1: line and posts exactly one notification.
        for (int i = 0; i < 15; i++) {
            about.findViewById(R.id.zy_tv_appname).performClick();
        }
        assertEquals("", info.getText().toString());
        about.findViewById(R.id.zy_tv_appname).performClick();
        assertTrue(info.getText().toString().startsWith("uuid1:"));
        NotificationManager manager = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());

        // The title-bar back button finishes the page.
        about.findViewById(R.id.rl_title_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void legalPageLoadsItsUrlAndShowsErrors() {
        // Opened directly with the user-agreement key, the page loads that key's URL, shows its
        // title and forbids mixed content.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAgreementActivity.class)
                .putExtra(UserAgreementActivity.EXTRA_ENTRANCE, LegalLinks.userAgreementKey);
        UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.zy_webView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(LegalLinks.userAgreementUrl, shadow.getLastLoadedUrl());
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // Progress at 100 hides the progress bar, leaving it INVISIBLE rather than GONE.
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.zy_webView_progress_bar).getVisibility());

        // A load error, code -2 here, shows the error layout together with a network toast.
        shadow.getWebViewClient().onReceivedError(webView, -2, "offline", LegalLinks.userAgreementUrl);
        assertEquals(View.VISIBLE, page.findViewById(R.id.defaule_con).getVisibility());
        assertEquals("网络正在开小差", ShadowToast.getTextOfLatestToast());

        // With two history entries, the first back press goes back one page instead of finishing.
        // Once at the first entry nothing is left to go back to, so the second press finishes.
        shadow.pushEntryToHistory("http://policy-host.example/a");
        shadow.pushEntryToHistory("http://policy-host.example/b");
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(1, shadow.getGoBackInvocations());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
