package com.ace.m3u8.loader;

/**
 * Stand-in for the m3u8 loader's callback (see M3u8Loader): called once the playlist is loaded.
 */
public interface M3u8Listener {

    void onLoaded();
}
