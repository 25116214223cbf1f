// Stand-in for PRDownloader's OnDownloadListener, which no registry here serves.
package com.downloader;

/**
 * Both callbacks run on the main thread.
 */
public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
