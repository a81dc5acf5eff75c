/*
 * Runs one screen of the app inside the JVM and reports what it shows. start wraps show so the
 * server is stopped even when show throws. show builds the intent, launches the activity through
 * its lifecycle, optionally clicks a view, then pumps the main looper. It then walks the view tree
 * with printTexts and renders the decor view into a bitmap. Every step after setup depends on the
 * shared main looper being idled, so that posted work has run.
 */
package com.evvenix.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenix.stubs.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric: starts the API server stand-in (stubs/server), then the activity
 * named by -Dstart.activity (MainActivity by default) with the string extras of -Dstart.extras
 * (key=value,key=value), taps the view whose id -Dstart.click names, lets it load for 3 s of its
 * clock, prints the texts on screen and writes the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the activity, so requests made during setup can reach it; "." gives it
        // the project directory to read its data from.
        ApiServer server = ApiServer.startWithProjectData(new File("."));
        try {
            show();
        } finally {
            // In finally, so a failed launch, click or write still stops the server.
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private void show() throws Exception {
        String name = System.getProperty("start.activity", "com.evvenix.ui.MainActivity");
        Intent intent = new Intent();
        String extras = System.getProperty("start.extras", "");
        // An empty property splits into one empty string, which has no '=' and is skipped. For
        // "a=b,c" the "c" is skipped too, and "url=x=y" gives key "url" and value "x=y", because
        // only the first '=' splits.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            // eq > 0 also drops pairs such as "=v" that have an empty key.
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        // An unknown class name makes Class.forName throw ClassNotFoundException, which ends the
        // run.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        String click = System.getProperty("start.click", "");
        if (!click.isEmpty()) {
            // The id is looked up by name in the app's own package, so -Dstart.click takes the
            // bare name as written in R.id.
            activity.findViewById(activity.getResources().getIdentifier(click, "id", activity.getPackageName()))
                    .performClick();
        }
        // Thirty rounds of 100 ms move the looper clock 3000 ms, and the real sleep gives
        // background threads wall time to post their results between rounds.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // One last idle runs whatever was posted after the final round.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " ==");
        printTexts(root);
        // The bitmap is sized from the laid-out decor view; a width or height of 0 makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window written to " + png.getAbsolutePath() + " ==");
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not VISIBLE, so hidden branches are
        // pruned whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth-first in index order, so the printed texts follow the
            // layout's nesting.
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
