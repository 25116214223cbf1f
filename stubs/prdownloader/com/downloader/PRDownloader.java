// Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry here serves.
// Only the calls this app makes are provided: initialize(Context) and download(url, dirPath,
// fileName).build().start(listener).
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequestBuilder;

/**
 * Only download is offered; PRDownloader also pauses, resumes and cancels by id.
 */
public final class PRDownloader {

    private static Context context;

    private PRDownloader() {
    }

    /**
     * Stores the application context; call it once before any download.
     */
    public static void initialize(Context context) {
        PRDownloader.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    /**
     * Starts building a download of url into the file dirPath/fileName.
     */
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
