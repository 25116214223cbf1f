// Own stand-in for the cache-header part of Volley's HttpHeaderParser (getCacheHeaders is
// package-private in com.android.volley.toolbox, which package http cannot reach).
package http;

import com.android.volley.Cache;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class HeaderUtil {

    private HeaderUtil() {
    }

    /**
     * Conditional-request headers for a cached entry: If-None-Match from its etag and
     * If-Modified-Since from its Last-Modified time. Empty when there is no entry.
     */
    static Map<String, String> getCacheHeaders(Cache.Entry entry) {
        if (entry == null) {
            return Collections.emptyMap();
        }
        Map<String, String> headers = new HashMap<>();
        if (entry.etag != null) {
            headers.put("If-None-Match", entry.etag);
        }
        // A lastModified of 0 or less is treated as unknown, and the header is left out.
        if (entry.lastModified > 0) {
            headers.put("If-Modified-Since", formatRfc1123(entry.lastModified));
        }
        return headers;
    }

    // For example 0 gives "Thu, 01 Jan 1970 00:00:00 GMT".
    private static String formatRfc1123(long epochMillis) {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the day and month names in English whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        // Without GMT the local time would be printed under a "GMT" label. For example, 86400000
        // gives "Fri, 02 Jan 1970 00:00:00 GMT".
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(epochMillis));
    }
}
