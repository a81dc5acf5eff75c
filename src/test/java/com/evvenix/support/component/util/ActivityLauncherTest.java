package com.evvenix.support.component.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvenix.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {

    @Test
    public void startActivityHandsTheBundleOnAsExtras() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", "7");

        ActivityLauncher.startActivity(activity, MainActivity.class, bundle);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("user_id"));
    }

    @Test
    public void finishWithResultGivesCodeAndExtrasBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("topicid", "3");

        ActivityLauncher.finishWithResult(activity, 200, bundle);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(200, shadow.getResultCode());
        assertEquals("3", shadow.getResultIntent().getStringExtra("topicid"));
        assertTrue(activity.isFinishing());
    }
}
