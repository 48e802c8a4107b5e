/*
 * Each download gets a DownloadTask whose path is the MD5 of the url in hex, so a url always maps
 * to the same cache file and getFile finds it without a downloader instance. The task set tracks
 * running downloads so stop can mark them cancelled and break their connections, and run removes
 * each task when it ends. Data goes to a temp file in the same folder and is renamed into place
 * only when complete.
 */
package com.ixtafen.ad.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.log.IxtafenLog;

import app.core.IoExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads files over HTTP into the app's cache (cache/ixtafen_ad/, one file per url) on the IO
 * threads; a new download of a url replaces its file once complete. Callbacks run on the IO
 * thread.
 */
public class FileDownloader {
    /**
     * Guarded by its own lock: download adds from the caller's thread, run removes on IO threads,
     * and stop walks and clears it.
     */
    private final Set<DownloadTask> tasks = new HashSet<>();

    public interface DownloadCallback {
        void onStatus(@NonNull DownloadTask task, @NonNull DownloadStatus status);
    }

    public static class DownloadTask {
        public final String url;
        /** Where the file is stored; null when the SDK has no context yet. */
        @Nullable
        public final String filePath;
        /**
         * Volatile because stop writes cancelled and reads connection on its own thread, while run
         * does the reverse on an IO thread.
         */
        private volatile boolean cancelled = false;
        private volatile HttpURLConnection connection;

        DownloadTask(String url, @Nullable String filePath) {
            this.url = url;
            this.filePath = filePath;
        }
    }

    public static class DownloadStatus {
        /** 2: download finished, -1: download failed. */
        public final int code;

        DownloadStatus(int code) {
            this.code = code;
        }
    }

    /**
     * The cached file of the url, or null while it is not downloaded.
     */
    @Nullable
    public static File getFile(String url) {
        String path = pathOf(url);
        if (path == null) return null;
        File file = new File(path);
        return file.isFile() ? file : null;
    }

    @Nullable
    private static String pathOf(String url) {
        Context context = IxtafenAdConfig.getContext();
        if (context == null || url == null) return null;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // %032x keeps leading zeros, so a digest that starts with zero bytes still gives a
            // 32-digit name.
            String name = String.format("%032x", new BigInteger(1, digest));
            return new File(new File(context.getCacheDir(), "ixtafen_ad"), name).getPath();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public void download(String url) {
        download(url, null);
    }

    public void download(String url, @Nullable DownloadCallback callback) {
        // The path is computed now; without a context it is null, new File(null) in run throws,
        // and the task ends with code -1.
        DownloadTask task = new DownloadTask(url, pathOf(url));
        synchronized (tasks) {
            tasks.add(task);
        }
        IoExecutor.execute(() -> run(task, callback));
    }

    /**
     * Cancels the downloads this downloader started; their callbacks are no longer called.
     */
    public void stop() {
        synchronized (tasks) {
            for (DownloadTask task : tasks) {
                task.cancelled = true;
                HttpURLConnection connection = task.connection;
                if (connection != null) {
                    // Disconnecting lets a run blocked on the network end without waiting out its
                    // timeout.
                    connection.disconnect();
                }
            }
            tasks.clear();
        }
    }

    private void run(DownloadTask task, @Nullable DownloadCallback callback) {
        int code = -1;
        File tmp = null;
        try {
            // A task cancelled before its IO thread started ends here; finally still cleans up,
            // and no callback is made.
            if (task.cancelled) return;
            File file = new File(task.filePath);
            HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
            task.connection = connection;
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200, even another 2xx, is a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + task.url);
            }
            // mkdirs is needed the first time, before cache/ixtafen_ad exists; if it fails,
            // createTempFile throws and the download fails.
            file.getParentFile().mkdirs();
            // Written to a file of its own first, so a reader never sees half a file.
            tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    // Checked after every read, so a cancel stops the copy within one 8 KB buffer;
                    // the return leaves code at -1 and the temp file to finally.
                    if (task.cancelled) return;
                    out.write(buffer, 0, n);
                }
            }
            // A failed rename counts as a download failure.
            if (!tmp.renameTo(file)) throw new IOException("cannot write " + file);
            // Reached only after the whole body is written and renamed into place.
            code = 2;
        } catch (IOException | RuntimeException e) {
            IxtafenLog.logLibError("FileDownloader", "download failed: " + task.url, e);
        } finally {
            // After a successful rename tmp no longer exists, so this only removes leftovers of
            // failed or cancelled runs.
            if (tmp != null) tmp.delete();
            HttpURLConnection connection = task.connection;
            if (connection != null) connection.disconnect();
            synchronized (tasks) {
                tasks.remove(task);
            }
        }
        // Checked again after cleanup, so a stop during the download still suppresses the
        // callback; success reports code 2 and everything else -1.
        if (!task.cancelled && callback != null) {
            callback.onStatus(task, new DownloadStatus(code));
        }
    }
}
