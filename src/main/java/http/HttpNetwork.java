/*
 * Runs a Volley request over a BaseHttpStack and turns the HTTP reply into a NetworkResponse,
 * retrying within one loop. Each pass sends the request with cache-validation headers taken from
 * the request's cache entry, returns early on 304, reads the body into bytes through the shared
 * ByteArrayPool, and logs the timing. Replies outside 2xx and I/O failures both end in the catch
 * block, which hands the error to the retry step. The loop ends only by a return or by an
 * exception leaving the catch block.
 */
package http;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HttpStack;

public class HttpNetwork implements Network {
    /**
     * httpStack and baseHttpStack refer to the same stack object.
     */
    protected final HttpStack httpStack;
    protected final ByteArrayPool pool;
    private final BaseHttpStack baseHttpStack;

    /**
     * By default the body buffers come from a pool of 4096 bytes.
     */
    public HttpNetwork(BaseHttpStack httpStack) {
        this(httpStack, new ByteArrayPool(4096));
    }

    public HttpNetwork(BaseHttpStack httpStack, ByteArrayPool byteArrayPool) {
        baseHttpStack = httpStack;
        this.httpStack = httpStack;
        pool = byteArrayPool;
    }

    @Override
    public NetworkResponse performRequest(Request request) throws VolleyError {
        // Taken once before the loop, so reported times include every earlier failed attempt: a
        // 300 ms failure followed by a 200 ms success reports about 500 ms.
        long requestStart = SystemClock.elapsedRealtime();
        while (true) {
            // Reset on each pass so the retry info never sees a previous attempt's response or
            // body.
            HttpResponse httpResponse = null;
            byte[] responseContents = null;
            try {
                // Gather headers.
                Map headers = HeaderUtil.getCacheHeaders(request.getCacheEntry());
                httpResponse = baseHttpStack.executeRequest(request, headers);
                int statusCode = httpResponse.getStatusCode();
                List responseHeaders = httpResponse.getHeaders();

                // Handle cache validation.
                if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    // A 304 returns before the body is read, passing only the headers and the
                    // elapsed time.
                    return NetworkUtils
                            .getNotModifiedResponse(request, SystemClock.elapsedRealtime() - requestStart,
                                    responseHeaders);
                }

                // Some responses do not have content.  We must check.
                InputStream content = httpResponse.getContent();
                if (content != null) {
                    responseContents =
                            NetworkUtils.inputStreamToBytes(content, httpResponse.getContentLength(), pool);
                } else {
                    // Add 0 byte response as a way of honestly representing a
                    // no-content request.
                    responseContents = new byte[0];
                }

                long requestLifetime = SystemClock.elapsedRealtime() - requestStart;
                NetworkUtils.logRequest(requestLifetime, request, responseContents,
                        statusCode);

                // Throwing here sends non-2xx replies through the same retry path as I/O errors,
                // with httpResponse and the body already set so the retry info can use them.
                if (statusCode < 200 || statusCode > 299) {
                    throw new IOException();
                }
                return new NetworkResponse(statusCode, responseContents, false,
                        SystemClock.elapsedRealtime() - requestStart, responseHeaders);
            } catch (IOException e) {
                NetworkUtils
                        .attemptRetry(request, NetworkUtils
                                .getRetryInfo(request, e, requestStart, httpResponse, responseContents));
            }
        }
    }
}
