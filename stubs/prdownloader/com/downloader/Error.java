// Stand-in for PRDownloader's Error, which no registry here serves. It only carries a message
// saying why the download failed.
package com.downloader;

/**
 * Only a message is kept; PRDownloader's Error also tells server errors from connection errors.
 */
public class Error {

    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error: " + message;
    }
}
