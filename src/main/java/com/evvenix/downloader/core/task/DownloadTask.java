package com.evvenix.downloader.core.task;

import com.evvenix.component.model.DownloadItem;
import com.evvenix.downloader.core.DownloadEventDispatcher;
import com.evvenix.downloader.core.event.DownloadProgressEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The transfer of one download task, run by the download worker: a file is fetched into its path
 * and a partial file continued with a Range request; an m3u8 playlist's segments are fetched into
 * the task folder, then a playlist naming the local segments is written to the path. Its events
 * go through DownloadEventDispatcher; a cancelled transfer stops and sends nothing more.
 */
public class DownloadTask implements Runnable {

    /**
     * One progress event per read: a 1 MiB file sends at least 128, more when reads return fewer
     * bytes.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    private final String taskId;
    private final String url;
    private final String filePath;
    private final boolean m3u8;
    private final long fileSize;
    private long totalSize;
    private long downloadedSize;
    private volatile boolean cancelled;
    private volatile boolean done;
    /** The error code of a failure now: 4 while the network is read, 5 while a file is written. */
    private int failure;

    /** Takes what it needs from the item on the main thread. */
    public DownloadTask(DownloadItem item) {
        taskId = item.taskId;
        url = item.url;
        filePath = item.getFilePath();
        m3u8 = item.isM3u8();
        fileSize = item.fileSize;
        totalSize = item.totalSize;
        downloadedSize = item.downloadSize;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Queued or running, not cancelled. */
    public boolean isActive() {
        return !cancelled && !done;
    }

    public void queued() {
        // The first event carries the sizes taken from the item.
        send(DownloadEventDispatcher.STARTED, 0);
    }

    @Override
    public void run() {
        // A task cancelled while it waited ends without any event.
        if (cancelled) {
            return;
        }
        // Stays 0 when a cancel ends the copy, since that returns without an exception.
        int errorCode = 0;
        try {
            // The folder is made first: the file, the segments and the local playlist all live in
            // it.
            new File(filePath).getParentFile().mkdirs();
            if (m3u8) {
                fetchPlaylist();
            } else {
                fetchFile();
            }
        } catch (IOException e) {
            // Only an IOException becomes an error event; its code is the step that was under way.
            errorCode = failure;
        }
        // Set before the last event so isActive is already false when listeners hear it.
        done = true;
        // after a cancel the dispatcher drops it
        send(errorCode == 0 ? DownloadEventDispatcher.COMPLETED : DownloadEventDispatcher.ERROR, errorCode);
    }

    private void fetchFile() throws IOException {
        File file = new File(filePath);
        // 0 for a missing file, which sends no Range header and fetches from the start.
        long have = file.length();
        failure = 4;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (have > 0) {
            // A 1000-byte partial file asks for "bytes=1000-".
            connection.setRequestProperty("Range", "bytes=" + have + "-");
        }
        int code = connection.getResponseCode();
        if (code == 416) {
            // the file is whole already
            totalSize = have;
            // Both sizes are the file's length so the completion reports it whole.
            downloadedSize = have;
            connection.disconnect();
            return;
        }
        // For a code of 400 or above getInputStream throws and the task fails with code 4.
        InputStream in = connection.getInputStream();
        // Only 206 means the range was honoured and the body is appended; any other success code
        // means the body is the whole file, written over the partial one from offset 0.
        boolean resume = code == 206;
        downloadedSize = resume ? have : 0;
        // Resuming at 1000 with a Content-Length of 4000 gives 5000. An unknown length reads as
        // -1, leaving the total one below the downloaded count until grow raises it.
        totalSize = downloadedSize + connection.getContentLength();
        if (resume) {
            // Sent before any new bytes, with the resumed offset as the downloaded size.
            send(DownloadEventDispatcher.RESUME, 0);
        }
        copy(in, file, resume);
    }

    private void fetchPlaylist() throws IOException {
        failure = 4;
        URL playlistUrl = new URL(url);
        List<String> lines = new ArrayList<String>();
        // The whole playlist is read before any segment is fetched.
        BufferedReader reader = new BufferedReader(new InputStreamReader(playlistUrl.openStream(), "UTF-8"));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            lines.add(line.trim());
        }
        reader.close();
        File folder = new File(filePath).getParentFile();
        StringBuilder local = new StringBuilder();
        // Starts from the declared size; grow raises it if the segments add up to more.
        totalSize = fileSize;
        downloadedSize = 0;
        int index = 0;
        for (String line : lines) {
            // Blank and tag lines are copied unchanged, so the local playlist keeps the tags.
            if (line.length() == 0 || line.startsWith("#")) {
                local.append(line).append('\n');
                continue;
            }
            // Segments are named by their order, the first being 0.ts, so a rerun of the same
            // playlist finds the segments already done.
            File segment = new File(folder, index++ + ".ts");
            local.append(segment.getName()).append('\n');
            // A finished segment counts toward the progress and is not fetched again.
            if (segment.exists()) {
                grow(segment.length());
                continue;
            }
            // Fetched under a .tmp name and renamed only when whole, so a .ts file present is
            // always complete; a leftover .tmp is overwritten on the next run.
            File part = new File(folder, segment.getName() + ".tmp");
            // Resolved against the playlist: "seg/1.ts" beside ".../a/list.m3u8" gives
            // ".../a/seg/1.ts".
            copy(new URL(playlistUrl, line).openStream(), part, false);
            // On a cancel the partial .tmp stays and no local playlist is written.
            if (cancelled) {
                return;
            }
            if (!part.renameTo(segment)) {
                throw new IOException("cannot rename " + part);
            }
        }
        // The local playlist is written only after every segment is in place.
        failure = 5;
        OutputStream out = new FileOutputStream(filePath);
        out.write(local.toString().getBytes("UTF-8"));
        out.close();
    }

    /** Writes in to file chunk by chunk, a progress event each, until the end or a cancel. */
    private void copy(InputStream in, File file, boolean append) throws IOException {
        // 5 while the output file is opened.
        failure = 5;
        OutputStream out = new FileOutputStream(file, append);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            // A cancel takes effect once the read in progress returns.
            while (!cancelled) {
                // The code is switched around read and write so the catch can tell network from
                // disk.
                failure = 4;
                int count = in.read(buffer);
                if (count < 0) {
                    break;
                }
                failure = 5;
                out.write(buffer, 0, count);
                grow(count);
                send(DownloadEventDispatcher.PROGRESS, 0);
            }
        } finally {
            // Both streams are closed at the end, on a cancel and on an error; copy owns the input
            // it is given.
            out.close();
            in.close();
        }
    }

    /** The total is at least what is written (an m3u8 download without a declared size). */
    private void grow(long count) {
        // A total of 0 with 8192 bytes written becomes 8192.
        downloadedSize += count;
        if (totalSize < downloadedSize) {
            totalSize = downloadedSize;
        }
    }

    private void send(int kind, int errorCode) {
        DownloadProgressEvent event = new DownloadProgressEvent(taskId, filePath, totalSize, downloadedSize);
        event.errorCode = errorCode;
        DownloadEventDispatcher.deliver(this, kind, event);
    }
}
