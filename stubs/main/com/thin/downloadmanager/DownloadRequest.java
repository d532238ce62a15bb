/*
 * Stand-in for ThinDownloadManager (com.thin.downloadmanager), which no registry here
 * serves: only the members this app calls, doing the real download.
 */
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {
    public enum Priority { HIGH }

    final Uri uri;
    Uri destination;
    /**
     * Stored but never read by this stub, unlike the library, whose queue orders requests by
     * priority.
     */
    Priority priority;
    DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    DownloadStatusListenerV1 listener;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destination) {
        this.destination = destination;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 listener) {
        this.listener = listener;
        return this;
    }
}
