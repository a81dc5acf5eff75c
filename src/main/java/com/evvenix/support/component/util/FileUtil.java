/*
 * Reads a whole asset into memory in 4 KB chunks and decodes it as UTF-8. Any IOException gives
 * "", so a missing asset and an empty one look the same.
 */
package com.evvenix.support.component.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's files.
 */
public class FileUtil {

    /** The text (UTF-8) of an asset, or "" when it can't be read. */
    public static String readAssetFile(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                // Closes the stream on every path, including a failed read, before the catch turns
                // the error into "".
                in.close();
            }
        } catch (IOException e) {
            return "";
        }
    }
}
