/*
 * Runs the app inside Robolectric as a command-line tool, not as a check: it sends every host to a
 * local StubServer, builds an intent for the activity named by the `activity` system property, and
 * adds string extras from `extras`. It then sets the activity up and lets the main looper run.
 * Next it draws the window's decor view into a bitmap, writes that as a PNG and prints every
 * visible non-empty text. Last, it reports the latest toast and, if the activity is finishing, the
 * activity it started next.
 */
package com.dranerex.podcastguru;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): starts the stand-in server, creates the real application, launches an activity
 * (-Dactivity=, default MainActivity) with string extras (-Dextras=key=value,key=value), saves
 * what the window shows to target/screen.png and prints the visible texts.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // All hosts are routed to the local server before any activity exists, so network calls
        // made during setup already reach it.
        StubServer.start().routeAllHostsHere();
        String name = System.getProperty("activity", ".activity.MainActivity");
        // A leading dot makes the name relative to the app package, so the default
        // ".activity.MainActivity" becomes "com.dranerex.podcastguru.activity.MainActivity".
        if (name.startsWith(".")) {
            name = "com.dranerex.podcastguru" + name;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        String extras = System.getProperty("extras", "");
        // Only the first '=' splits a pair, so "id=7,q=a=b" gives id "7" and q "a=b". A pair with
        // no '=' or starting with '=' has eq <= 0 and is skipped, which is also why the empty
        // default adds no extra.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        // setup() takes the activity through create, start and resume. The idle call then runs
        // main-looper work posted within the next two seconds of looper time.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so an unlaid-out window still gets
        // a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + name + " saved to " + png.getAbsolutePath());
        printTexts(root);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (activity.isFinishing()) {
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            System.out.println("The screen closed" + (next == null ? "" : " and started " + next.getComponent().getClassName()));
        }
    }

    /**
     * Walks the view tree depth first and prints each text with a two-space indent. A view that is
     * not VISIBLE ends the walk for its whole subtree, even for children that are themselves
     * visible.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
