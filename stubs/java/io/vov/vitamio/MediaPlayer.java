package io.vov.vitamio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Vitamio's MediaPlayer, a native decoder that can't run on this host: a plain player
 * that decodes no frames. prepareAsync opens the source on a worker thread (a file that exists, or
 * an http(s) URL that answers 200) and reads its duration from an HLS playlist (the sum of its
 * #EXTINF seconds) or from an MP4 file's moov/mvhd box; a source it can't open or read a duration
 * from reports an error. Once prepared, the position runs on the main looper's clock while playing,
 * and every listener is called on the main looper.
 */
public class MediaPlayer {

    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnCachingUpdateListener {
        void onCachingUpdate(MediaPlayer mp, long[] segments);

        void onCachingSpeed(MediaPlayer mp, int speed);

        void onCachingStart(MediaPlayer mp);

        void onCachingComplete(MediaPlayer mp);

        void onCachingNotAvailable(MediaPlayer mp, int info);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            mPosition = mDuration;
            mPlaying = false;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(MediaPlayer.this);
            }
        }
    };
    private String mSource;
    private long mDuration = -1;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mStarted;
    private boolean mReleased;
    /** The position when the clock last started or stopped. */
    private long mPosition;
    private long mClockStart;
    private OnPreparedListener mOnPreparedListener;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnCompletionListener mOnCompletionListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;

    public MediaPlayer(Context context) {
    }

    /** A file path, a file: URI or an http(s) URL. */
    public void setDataSource(String path) {
        mSource = path;
    }

    /**
     * Unlike Vitamio's FFmpeg-based player, this stub opens only local files and http(s) URLs. It
     * reads the whole source into memory before reporting. A source that is neither an HLS
     * playlist nor an MP4 file, such as an rtsp stream or an FLV file, gets the error callback,
     * not playback.
     */
    public void prepareAsync() {
        final String source = mSource;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long duration = readDuration(source);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        opened(duration);
                    }
                });
            }
        }).start();
    }

    private void opened(long duration) {
        if (mReleased) {
            return;
        }
        if (duration <= 0) {
            boolean handled = mOnErrorListener != null && mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
            if (!handled && mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(this);
            }
            return;
        }
        mDuration = duration;
        mPrepared = true;
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
    }

    /** Plays from the position, or from 0 after the end; the first start reports the end of buffering. */
    public void start() {
        if (!mPrepared || mPlaying || mReleased) {
            return;
        }
        if (mPosition >= mDuration) {
            mPosition = 0;
        }
        mPlaying = true;
        mClockStart = SystemClock.uptimeMillis();
        armCompletion();
        // This stub sends only one buffering-end notice and one 100 percent buffering update, once
        // per player. It never sends MEDIA_INFO_BUFFERING_START or
        // MEDIA_INFO_DOWNLOAD_RATE_CHANGED, which Vitamio's player reports while it loads data.
        if (!mStarted) {
            mStarted = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(MediaPlayer.this, MEDIA_INFO_BUFFERING_END, 0);
                    }
                    if (mOnBufferingUpdateListener != null) {
                        mOnBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, 100);
                    }
                }
            });
        }
    }

    public void pause() {
        if (mPlaying) {
            mPosition = getCurrentPosition();
            mPlaying = false;
            mHandler.removeCallbacks(mCompletion);
        }
    }

    public void seekTo(long msec) {
        if (!mPrepared || mReleased) {
            return;
        }
        mPosition = Math.max(0, Math.min(msec, mDuration));
        mClockStart = SystemClock.uptimeMillis();
        if (mPlaying) {
            armCompletion();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(MediaPlayer.this);
                }
            }
        });
    }

    public long getCurrentPosition() {
        if (!mPlaying) {
            return mPosition;
        }
        return Math.min(mDuration, mPosition + SystemClock.uptimeMillis() - mClockStart);
    }

    /** -1 until prepared. */
    public long getDuration() {
        return mDuration;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** Every caller plays at normal speed. */
    public void setPlaybackSpeed(float speed) {
    }

    /** Nothing is buffered: the player reads no media data. */
    public void setBufferSize(long bufferSize) {
    }

    /** Stops everything; no callback follows. */
    public void release() {
        mReleased = true;
        mPlaying = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void armCompletion() {
        mHandler.removeCallbacks(mCompletion);
        mHandler.postDelayed(mCompletion, mDuration - mPosition);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    /** The duration in ms of the playlist or MP4 file at source, 0 when it can't be read. */
    private static long readDuration(String source) {
        try {
            byte[] body = read(source);
            if (body == null) {
                return 0;
            }
            String text = new String(body, StandardCharsets.UTF_8);
            return text.startsWith("#EXTM3U") ? playlistDuration(text) : mp4Duration(ByteBuffer.wrap(body));
        } catch (IOException e) {
            return 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static byte[] read(String source) throws IOException {
        if (source == null) {
            return null;
        }
        InputStream in;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            if (connection.getResponseCode() != 200) {
                connection.disconnect();
                return null;
            }
            in = connection.getInputStream();
        } else {
            File file = new File(source.startsWith("file:") ? Uri.parse(source).getPath() : source);
            if (!file.isFile() || !file.canRead()) {
                return null;
            }
            in = new FileInputStream(file);
        }
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private static long playlistDuration(String playlist) {
        double seconds = 0;
        for (String line : playlist.split("\n")) {
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8).trim();
                int comma = value.indexOf(',');
                seconds += Double.parseDouble(comma < 0 ? value : value.substring(0, comma));
            }
        }
        return (long) (seconds * 1000);
    }

    /** From the timescale and duration of moov/mvhd (version 0 or 1). */
    private static long mp4Duration(ByteBuffer mp4) {
        int[] moov = findBox(mp4, 0, mp4.limit(), "moov");
        int[] mvhd = moov == null ? null : findBox(mp4, moov[0], moov[1], "mvhd");
        if (mvhd == null) {
            return 0;
        }
        int at = mvhd[0];
        boolean wide = mp4.get(at) == 1;
        long timescale = mp4.getInt(at + (wide ? 20 : 12)) & 0xffffffffL;
        long duration = wide ? mp4.getLong(at + 24) : mp4.getInt(at + 16) & 0xffffffffL;
        return timescale == 0 ? 0 : duration * 1000 / timescale;
    }

    /** The content start and end of the first box of type between start and end, or null. */
    private static int[] findBox(ByteBuffer mp4, int start, int end, String type) {
        int at = start;
        while (at + 8 <= end) {
            long size = mp4.getInt(at) & 0xffffffffL;
            int header = 8;
            if (size == 1) {
                size = mp4.getLong(at + 8);
                header = 16;
            } else if (size == 0) {
                size = end - at;
            }
            if (size < header || at + size > end) {
                return null;
            }
            if (type.equals(new String(mp4.array(), at + 4, 4, StandardCharsets.ISO_8859_1))) {
                return new int[] {at + header, (int) (at + size)};
            }
            at += (int) size;
        }
        return null;
    }
}
