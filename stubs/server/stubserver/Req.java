package stubserver;

import java.util.Collections;
import java.util.Map;

/**
 * Part of the stand-in recharge server (see StubServer): one request, its plain form fields and
 * the decrypted KEY_DATA map, and the user whose session key (USERKEY) it carries.
 */
public final class Req {
    final Map<String, String> form;
    final Map<String, String> data;
    final String ip;
    Store store;

    Req(Map<String, String> form, String ip, StubServer server) {
        this.form = form;
        this.ip = ip;
        Map<String, String> parsed = Collections.emptyMap();
        String encrypted = form.get("KEY_DATA");
        if (encrypted != null) {
            try {
                parsed = StubServer.mapText(server.decrypt(encrypted));
            } catch (Exception e) {
                parsed = Collections.emptyMap();
            }
        }
        this.data = parsed;
    }

    /** A field of KEY_DATA, else a plain form field, else null. */
    public String get(String name) {
        String value = data.get(name);
        return value != null ? value : form.get(name);
    }

    /** Like get, with "" for a missing field or the text "null". */
    public String text(String name) {
        String value = get(name);
        return value == null || value.equals("null") ? "" : value.trim();
    }

    /** The logged-in user of this request's session key, or null. */
    public Map<String, Object> user() {
        return store.userByToken(form.get("USERKEY"));
    }

    public String device() {
        return String.valueOf(form.get("DEVICEID"));
    }

    public Store store() {
        return store;
    }

    public String ip() {
        return ip;
    }
}
