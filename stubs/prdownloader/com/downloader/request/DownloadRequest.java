// Stand-in for PRDownloader's DownloadRequest, which no registry here serves. start() runs a
// plain HTTP(S) GET on a background thread and writes the body to dirPath/fileName; the listener
// is called on the main thread.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {

    private static final int TIMEOUT_MS = 20000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /**
     * Returns the id of this download. The listener gets onDownloadComplete after a 2xx response
     * has been written in full, or onError on any other status or an IOException.
     */
    public int start(final OnDownloadListener listener) {
        // Ids here count up; PRDownloader derives the id from url, dirPath and fileName.
        int downloadId = NEXT_ID.getAndIncrement();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final String failure = download();
                if (listener == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onDownloadComplete();
                        } else {
                            listener.onError(new Error(failure));
                        }
                    }
                });
            }
        });
        return downloadId;
    }

    // Returns null on success, otherwise the reason for the failure.
    private String download() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                return "HTTP status " + status;
            }
            File dir = new File(dirPath);
            if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
                return "Cannot create directory " + dirPath;
            }
            InputStream in = connection.getInputStream();
            try {
                // The target file is written directly, so a failure leaves it partial;
                // PRDownloader fills a .temp file and renames it.
                OutputStream out = new FileOutputStream(new File(dir, fileName));
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return null;
        } catch (IOException | RuntimeException e) {
            return String.valueOf(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
