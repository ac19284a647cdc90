/*
 * Runs the app once under Robolectric: it points the app at the local recommendation and news
 * servers, grants storage and starts MainActivity. It then optionally clicks a bottom tab or Home
 * grid entry named by system properties and pumps the main looper for about two seconds. It ends
 * by printing each shown, non-empty text in view-tree order and drawing the decor view into a PNG.
 */
package com.android.secureguard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.RecommendServer;

/**
 * The README's start command: starts the stand-in servers, runs the launcher activity in
 * Robolectric, prints the texts on screen and writes target/screenshot.png. -Dtab=my opens a
 * tab; -Dgrid=N opens the Home grid's entry N (0 to 3). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        RecommendServer recommendServer = AppTestSupport.startRecommendServer();
        // The returned server is not kept here; AppTestSupport holds it for later calls.
        AppTestSupport.newsServer(new File("stubs/data/news.json"));
        AppTestSupport.grantStorage();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        String tab = System.getProperty("tab");
        if (tab != null) {
            // Looks the id up by name, so -Dtab=my clicks the view with id navigation_my.
            activity.findViewById(activity.getResources().getIdentifier("navigation_" + tab, "id", activity.getPackageName())).performClick();
            idle();
        }
        String grid = System.getProperty("grid");
        if (grid != null) {
            RecyclerView menu = activity.findViewById(R.id.main_menu_list);
            menu.findViewHolderForAdapterPosition(Integer.parseInt(grid)).itemView.performClick();
            // Robolectric records the started intent instead of opening a screen, so the intent is
            // read back here and the screen is built by hand.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The class comes from the intent's component, so any grid entry works without naming
            // its screen.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        }
        // Real sleeps give background threads and server sockets time; each idle then runs what
        // they posted to the main looper.
        for (int i = 0; i < 20; i++) {  // let background work and the servers answer
            Thread.sleep(100);
            idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("---- texts on screen ----");
        printTexts(root);
        // The size comes from the qualifiers: 360 by 640 dp at xhdpi's 2x is 720 by 1280 px;
        // NATIVE graphics mode makes draw render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- screenshot: target/screenshot.png ----");
        recommendServer.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
