package com.evvenix;

import android.app.Application;

import com.evvenix.component.ActivityTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Creates once what the whole app shares.
 */
public class EvvenixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialised first, so that AccountManager and HttpClient can read
        // ActivityTracker.getAppContext() afterwards.
        ActivityTracker.init(this);
        // The shared ImageLoader must be initialised before any screen displays a picture.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
