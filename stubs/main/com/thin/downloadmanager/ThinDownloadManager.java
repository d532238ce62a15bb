/*
 * Stand-in for ThinDownloadManager (com.thin.downloadmanager), which no registry here
 * serves: only the members this app calls, doing the real download.
 */
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Streams each request's URL to its destination path on a thread of its own, and calls the
 * request's listener on the main thread.
 */
public class ThinDownloadManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void add(final DownloadRequest request) {
        // The library's add returns an int download id used to cancel; here nothing is returned
        // and each request gets its own thread.
        new Thread(() -> download(request), "ThinDownloadManager").start();
    }

    private void download(final DownloadRequest request) {
        final DownloadStatusListenerV1 listener = request.listener;
        File file = new File(request.destination.getPath());
        for (int attempt = 0; ; attempt++) {
            try {
                // Unlike the library, which sets connect and read timeouts from the retry policy,
                // this stub sets no timeout.
                HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
                final int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    final String message = connection.getResponseMessage();
                    mainHandler.post(() -> listener.onDownloadFailed(request, code, message));
                    return;
                }
                final long total = connection.getContentLengthLong();
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        final long downloaded = done += n;
                        mainHandler.post(() -> listener.onProgress(request, total, downloaded,
                                total > 0 ? (int) (downloaded * 100 / total) : 0));
                    }
                }
                mainHandler.post(() -> listener.onDownloadComplete(request));
                return;
            } catch (final IOException e) {
                file.delete();
                if (attempt >= request.retryPolicy.maxRetries) {
                    mainHandler.post(() -> listener.onDownloadFailed(request, 0, e.toString()));
                    return;
                }
                try {
                    Thread.sleep(request.retryPolicy.backoffMillis);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }
    }
}
