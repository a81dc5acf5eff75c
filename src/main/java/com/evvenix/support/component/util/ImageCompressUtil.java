package com.evvenix.support.component.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes the copy of a picture that is uploaded: fitted into a size, as JPEG, in MyFolder/Images on
 * external storage.
 */
public class ImageCompressUtil {

    /**
     * Scales the picture at path down to fit maxWidth x maxHeight (keeping its proportions, never
     * up) and writes it as a JPEG, one file per source path; returns that file's path. A path that
     * is no readable picture throws.
     */
    public static String compressImage(String path, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds only: the size is read without allocating pixels.
        options.inJustDecodeBounds = true;
        decode(path, options);
        // A failed decode leaves the sizes at -1.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not a picture: " + path);
        }
        // the largest power of two that keeps the decoded picture at least as big as the fitted one
        options.inSampleSize = 1;
        // Needs positive bounds. Example: 4000x3000 into 1000x1000 goes 1→2→4 and stops at 8
        // (500x375), so it decodes 1000x750.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                || options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) {
            throw new IOException("not a picture: " + path);
        }
        // Sampling only steps in powers of two, so the exact fit happens here. The min with 1
        // keeps small pictures unscaled.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            // For example, 1600x1200 into 1000x1000 scales by 0.625 to 1000x750.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        File folder = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
        // The result is ignored, as an existing folder also gives false. A folder that can't be
        // made shows up when FileOutputStream throws.
        folder.mkdirs();
        // Named by the path's hash, so compressing the same path again overwrites the earlier
        // file.
        File file = new File(folder, Integer.toHexString(path.hashCode()) + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        return file.getPath();
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        // Each decode opens a new stream, because the bounds pass consumes the one it reads.
        InputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
