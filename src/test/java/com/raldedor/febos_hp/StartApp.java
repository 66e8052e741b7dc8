package com.raldedor.febos_hp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import webservices.WebServicesServer;

/**
 * The README's start command (not one of the tests): runs the app from its launcher intent, with
 * the device and web-service stand-ins on 127.0.0.1 and the settings the WiFi wizard saves for a
 * direct connection, follows the screens it opens, and shows where it got to: the screen, its
 * visible texts and a picture of it, target/start-screen.png.
 *
 *     mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StandInTest {

    @Test
    public void start() throws Exception {
        File data = new File("target/start-ws");
        WebServicesServer services = new WebServicesServer(0, new File(data, "data"), new File(data, "packages"), "YOUR_SECURITY_KEY");
        services.start();
        saveDirectSettings();
        // Saved after the direct settings and before launchApp, so the app reads this URL from its
        // first start.
        saveSettings("webServiceUrl", services.getBaseUrl());

        Activity screen = launchApp();
        // Each pass follows one screen change: it takes the next intent the app started, starts
        // that activity and makes it the current screen; when waitFor gives up after 20 s with an
        // AssertionError, no further screen was asked for and the loop ends.
        while (true) {
            final Activity current = screen;
            Intent started;
            try {
                started = waitFor(new Callable<Intent>() {
                    public Intent call() {
                        return shadowOf((Application) context()).getNextStartedActivity();
                    }
                }, 20000);
            } catch (AssertionError quiet) {
                break;
            }
            screen = start(started);
            // Only a change that finishes the previous screen is printed; a screen opened on top
            // of a live one is followed without a line.
            if (current.isFinishing())
                System.out.println("-> " + screen.getClass().getSimpleName());
        }
        // The sleep gives work started by the last screen time to run before its views are read.
        Thread.sleep(3000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        }, 100);

        System.out.println("Screen reached: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Visible texts:" + texts);

        // The decor view must have been laid out: a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + png.getAbsolutePath());
        services.stop();
    }

    /**
     * Walks the view tree depth first, in child order; a view that is not VISIBLE is skipped with
     * its whole subtree, and each non-empty TextView, buttons included, adds its text on a new
     * indented line.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append("\n  ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
