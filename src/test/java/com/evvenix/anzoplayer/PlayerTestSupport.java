package com.evvenix.anzoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvenix.anzoplayer.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starting screens, the video files of the server stand-in, reading views, and waiting on the main looper. */
public class PlayerTestSupport {

    public interface Condition {
        boolean holds();
    }

    /**
     * extras are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the last
     * key.
     */
    public static <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The path of a video file of the server stand-in. */
    public static String videoFile(String name) {
        return new File("stubs/server/videos", name).getAbsolutePath();
    }

    public static String videoUrl(String name) {
        // Reachable only while a test has ApiServer started and it listens on this port.
        return "http://localhost:8360/videos/" + name;
    }

    public static SharedPreferences playSettings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PLAY_SETTING", Context.MODE_PRIVATE);
    }

    public static VideoView video(Activity activity) {
        return (VideoView) activity.findViewById(R.id.buffer);
    }

    /** Chooses hd in the quality dialog of the player's controller. */
    public static void chooseHd(Activity activity) {
        activity.findViewById(R.id.controller_quality).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) dialog.findViewById(R.id.quality_group)).check(R.id.quality_hd);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper, waiting for work of other threads, until condition holds. A condition that throws, as one
     * reading a row not yet loaded does, is tried again; at the time limit its exception ends the test.
     */
    public static void await(Condition condition) {
        // 10 s of wall time, not looper time, because the wait is on real threads.
        long end = System.currentTimeMillis() + 10000;
        while (!holds(condition, System.currentTimeMillis() > end)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            try {
                // The short real sleep lets background threads post before the next idle.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs any work posted by the step that made the condition hold.
        idle();
    }

    private static boolean holds(Condition condition, boolean late) {
        try {
            return condition.holds();
        } catch (RuntimeException e) {
            if (late) {
                throw e;
            }
            return false;
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
