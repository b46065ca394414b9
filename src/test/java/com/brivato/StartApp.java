/*
 * The single test runs every step in order. It starts the server, opens the launcher screen, waits
 * about three seconds for it to settle, then prints the texts of the screen and of any open
 * dialog, and saves a screenshot. Apart from a step throwing, it asserts nothing, and the server
 * is stopped even when a step fails.
 */
package com.brivato;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivato.standin.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README, "Start the app"): does the host's part only. Starts the servers'
 * stand-in, launches the manifest's MAIN/LAUNCHER activity, prints the texts on screen and writes
 * target/start-screen.png. Its name keeps it out of the test run; the README runs it by name.
 * It runs the manifest's application class, not the tests' one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationStone.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the launcher screen so that requests made during its start-up find the
        // server; the finally below stops it.
        ServerStandIn server = ServerStandIn.start(new File("stubs/server/data"));
        server.useAsProxy();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The package manager resolves the manifest's MAIN/LAUNCHER entry. The class is then
            // loaded by name, and asSubclass throws ClassCastException if it is not an Activity.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            final long end = System.currentTimeMillis() + 3000;
            // The condition turns true after 3 seconds of wall time, while idleUntil runs the main
            // looper about every 20 ms so results from background threads reach the screen; the
            // 10-second limit is only a guard.
            AppTestSupport.idleUntil(() -> System.currentTimeMillis() > end, 10000);

            View screen = activity.getWindow().getDecorView();
            System.out.println("---- " + launcher.getName());
            printTexts(screen);
            // Only the most recent dialog is printed, and only while it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("---- dialog");
                printTexts(dialog.getWindow().getDecorView());
            }
            // The size is taken from the decor view's laid-out size. A zero width or height would
            // make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // mkdirs makes sure the output folder exists; PNG is lossless, so the quality value
            // 100 has no effect.
            new File("target").mkdirs();
            FileOutputStream out = new FileOutputStream("target/start-screen.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("---- screenshot: target/start-screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first and prints each non-empty TextView, including subclasses such as
     * buttons. isShown is false when the view or any ancestor is hidden, so a hidden subtree is
     * skipped as a whole.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
