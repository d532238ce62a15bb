/*
 * Stand-in for ThinDownloadManager (com.thin.downloadmanager), which no registry here
 * serves: only the members this app calls, doing the real download.
 */
package com.thin.downloadmanager;

/** One more try after a failed connection, a second later. */
public class DefaultRetryPolicy {
    final int maxRetries = 1;
    final long backoffMillis = 1000;
}
