// Own stand-in for Volley's package-private com.android.volley.toolbox.NetworkUtility, which
// package http cannot reach: the helpers HttpNetwork needs for 304 responses, reading bodies,
// logging slow requests and deciding on retries.
package http;

import android.os.SystemClock;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.ClientError;
import com.android.volley.Header;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.PoolingByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class NetworkUtils {

    /** Requests taking longer than this are logged even when VolleyLog.DEBUG is off. */
    private static final int SLOW_REQUEST_THRESHOLD_MS = 3000;

    private NetworkUtils() {
    }

    /** What to retry after a failure: a name for the request markers and the error to report. */
    static final class RetryInfo {
        final String logPrefix;
        final VolleyError error;

        RetryInfo(String logPrefix, VolleyError error) {
            this.logPrefix = logPrefix;
            this.error = error;
        }
    }

    /**
     * Builds the response for a 304: the cached body with the 304's headers, plus any cached
     * header the 304 did not repeat. Without a cache entry the body is null.
     */
    static NetworkResponse getNotModifiedResponse(
            Request<?> request, long requestDuration, List<Header> responseHeaders) {
        Cache.Entry entry = request.getCacheEntry();
        // With no cache entry the response is still marked not-modified and keeps the 304's
        // headers unchanged.
        if (entry == null) {
            return new NetworkResponse(HttpURLConnection.HTTP_NOT_MODIFIED, null, true, requestDuration, responseHeaders);
        }
        List<Header> merged = new ArrayList<>();
        // HTTP header names ignore case, so a 304 "ETag" hides a cached "etag".
        Set<String> seenNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        // The 304's own headers go in first and win. All of them are kept, repeated names
        // included.
        if (responseHeaders != null) {
            for (Header header : responseHeaders) {
                merged.add(header);
                seenNames.add(header.getName());
            }
        }
        // The full cached list is preferred over the one-value-per-name map. Within that list,
        // only the first header of each name not already sent by the 304 is added.
        if (entry.allResponseHeaders != null) {
            for (Header header : entry.allResponseHeaders) {
                if (seenNames.add(header.getName())) {
                    merged.add(header);
                }
            }
        } else if (entry.responseHeaders != null) {
            for (Map.Entry<String, String> header : entry.responseHeaders.entrySet()) {
                if (seenNames.add(header.getKey())) {
                    merged.add(new Header(header.getKey(), header.getValue()));
                }
            }
        }
        return new NetworkResponse(HttpURLConnection.HTTP_NOT_MODIFIED, entry.data, true, requestDuration, merged);
    }

    /** Reads the whole stream, borrowing buffers from the pool; the stream is closed. */
    static byte[] inputStreamToBytes(InputStream in, int contentLength, ByteArrayPool pool)
            throws IOException {
        // A negative length is clamped to 0 as the initial size, and the stream grows as it is
        // written.
        PoolingByteArrayOutputStream bytes =
                new PoolingByteArrayOutputStream(pool, Math.max(contentLength, 0));
        byte[] buffer = null;
        try {
            buffer = pool.getBuf(1024);
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            // The array is copied before the finally block closes the stream and hands its buffer
            // back to the pool.
            return bytes.toByteArray();
        } finally {
            // A failure to close is only logged, so it neither replaces the body that was read nor
            // hides an exception from reading.
            try {
                in.close();
            } catch (IOException e) {
                VolleyLog.v("Error occurred when closing InputStream");
            }
            pool.returnBuf(buffer);
            bytes.close();
        }
    }

    /** Logs the request when it was slow, or always when VolleyLog.DEBUG is on. */
    static void logRequest(long requestLifetime, Request<?> request, byte[] responseContents,
            int statusCode) {
        // A request taking exactly 3000 ms is not logged unless DEBUG is on. One taking 3001 ms
        // is.
        if (VolleyLog.DEBUG || requestLifetime > SLOW_REQUEST_THRESHOLD_MS) {
            VolleyLog.d("HTTP response for request=<%s> [lifetime=%d], [size=%s], [rc=%d], "
                            + "[retryCount=%s]",
                    request, requestLifetime,
                    responseContents != null ? responseContents.length : "null",
                    statusCode, request.getRetryPolicy().getCurrentRetryCount());
        }
    }

    /**
     * Turns a failed attempt into the error to retry with, or throws when it must not be
     * retried.
     */
    static RetryInfo getRetryInfo(Request<?> request, IOException exception, long requestStartMs,
            HttpResponse httpResponse, byte[] responseContents) throws VolleyError {
        // A timeout always goes to the retry policy, whatever the request's retry flags say.
        if (exception instanceof SocketTimeoutException) {
            return new RetryInfo("socket", new TimeoutError());
        }
        if (exception instanceof MalformedURLException) {
            // A bad URL is a RuntimeException rather than a VolleyError, and it is never retried.
            throw new RuntimeException("Bad URL " + request.getUrl(), exception);
        }
        // A null response means no status line was received.
        if (httpResponse == null) {
            // No response at all: the connection itself failed.
            if (request.shouldRetryConnectionErrors()) {
                return new RetryInfo("connection", new NoConnectionError());
            }
            throw new NoConnectionError(exception);
        }
        int statusCode = httpResponse.getStatusCode();
        // Every status that reaches this point is logged, including those that will be retried.
        VolleyLog.e("Unexpected response code %d for %s", statusCode, request.getUrl());
        // The status is known but the body could not be read, so only a generic NetworkError is
        // retried.
        if (responseContents == null) {
            return new RetryInfo("network", new NetworkError());
        }
        NetworkResponse networkResponse = new NetworkResponse(statusCode, responseContents, false,
                SystemClock.elapsedRealtime() - requestStartMs, httpResponse.getHeaders());
        // 401 and 403 are checked before the 4xx range because they are retried, while other 4xx
        // are not.
        if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            return new RetryInfo("auth", new AuthFailureError(networkResponse));
        }
        if (statusCode >= 400 && statusCode <= 499) {
            throw new ClientError(networkResponse);
        }
        // 5xx is retried only when the request allows server-error retries.
        if (statusCode >= 500 && statusCode <= 599 && request.shouldRetryServerErrors()) {
            return new RetryInfo("server", new ServerError(networkResponse));
        }
        // 5xx without server-error retries, and any other unexpected status.
        throw new ServerError(networkResponse);
    }

    /**
     * Lets the request's retry policy take the error: marks a retry, or marks the give-up and
     * rethrows when the policy is out of attempts.
     */
    static void attemptRetry(Request<?> request, RetryInfo retryInfo) throws VolleyError {
        RetryPolicy retryPolicy = request.getRetryPolicy();
        // The timeout is read before retry(), which may raise it. The markers thus name the
        // timeout of the failed attempt, e.g. "socket-retry [timeout=2500]".
        int oldTimeout = request.getTimeoutMs();
        try {
            // retry() throws a VolleyError once the policy has no attempts left.
            retryPolicy.retry(retryInfo.error);
        } catch (VolleyError e) {
            request.addMarker(
                    String.format("%s-timeout-giveup [timeout=%s]", retryInfo.logPrefix, oldTimeout));
            throw e;
        }
        request.addMarker(String.format("%s-retry [timeout=%s]", retryInfo.logPrefix, oldTimeout));
    }
}
