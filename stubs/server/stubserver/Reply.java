package stubserver;

import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in recharge server (see StubServer): one answer, sent as JSON text, or as
 * that text AES-encrypted and Base64-encoded for the callers that decrypt.
 */
public final class Reply {
    final Object body;
    final boolean encrypted;

    private Reply(Object body, boolean encrypted) {
        this.body = body;
        this.encrypted = encrypted;
    }

    /** An encrypted answer. */
    public static Reply enc(Map<String, Object> body) {
        return new Reply(body, true);
    }

    /** A plain JSON answer (an object, or for /offer_list an array). */
    public static Reply plain(Object body) {
        return new Reply(body, false);
    }

    /** Encrypted {success 0, error}: the app toasts the error and stays where it is. */
    public static Reply fail(String error) {
        return enc(Store.obj("success", 0, "error", error));
    }

    /** Plain {success 0, error}. */
    public static Reply failPlain(String error) {
        return plain(Store.obj("success", 0, "error", error));
    }

    /** Encrypted {success 1, error: message}: most callers toast the message found under "error". */
    public static Reply done(String message) {
        return enc(Store.obj("success", 1, "error", message));
    }

    /** A paged list's answer: its rows [N-20, N) under key with data 1, or data 0 past the end. */
    public static Reply page(List<?> rows, String count, String key) {
        List<?> page = Store.window(rows, count);
        return page.isEmpty() ? enc(Store.obj("success", 1, "data", 0)) : enc(Store.obj("success", 1, "data", 1, key, page));
    }

    /** The session is unknown or over: the app shows " Time Out. " and starts again. */
    public static Reply expired() {
        return enc(Store.obj("success", 2, "error", "Session expired. Please login again."));
    }
}
