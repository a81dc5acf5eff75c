package com.ace.m3u8.loader;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the m3u8 loader library, which no registry serves: loads an m3u8 playlist (an http
 * URL or a file) on a worker thread, writes it with every segment made absolute against the
 * playlist's own address into the Context's cache folder, and gives that file as the URL to play.
 * A playlist that can't be read, or isn't one, leaves the given URL to play.
 */
public class M3u8Loader {

    private final M3u8Listener mListener;
    private volatile String mPlayUrl;

    public M3u8Loader(M3u8Listener listener) {
        mListener = listener;
    }

    /** Calls the listener on the worker thread once getPlayUrl() has the address to play. */
    public void load(Context context, final String url) {
        mPlayUrl = url;
        final File cacheDir = context.getCacheDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mPlayUrl = rewrite(url, cacheDir);
                } catch (IOException e) {
                    mPlayUrl = url;
                } catch (RuntimeException e) {
                    mPlayUrl = url;
                }
                mListener.onLoaded();
            }
        }).start();
    }

    public String getPlayUrl() {
        return mPlayUrl;
    }

    private static String rewrite(String url, File cacheDir) throws IOException {
        boolean http = url.startsWith("http://") || url.startsWith("https://");
        URI base = http ? URI.create(url) : new File(url.startsWith("file:") ? URI.create(url).getPath() : url).toURI();
        InputStream in = http ? new URL(url).openStream() : new FileInputStream(new File(base));
        String playlist;
        try {
            playlist = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
        if (!playlist.startsWith("#EXTM3U")) {
            return url;
        }
        StringBuilder out = new StringBuilder();
        for (String line : playlist.split("\r?\n")) {
            boolean segment = !line.trim().isEmpty() && !line.startsWith("#");
            out.append(segment ? base.resolve(line.trim()).toString() : line).append('\n');
        }
        File file = new File(cacheDir, "m3u8_" + Integer.toHexString(url.hashCode()) + ".m3u8");
        OutputStream os = new FileOutputStream(file);
        try {
            os.write(out.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            os.close();
        }
        return file.getPath();
    }
}
