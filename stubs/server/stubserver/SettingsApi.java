package stubserver;

import static stubserver.Store.num;
import static stubserver.Store.str;

import java.util.Map;

/**
 * Part of the stand-in recharge server (see StubServer): the account settings: PIN, password and
 * device lock (/options and /rateSync are in ResellerApi).
 * A new PIN or password must differ from the old one, match its confirmation and be at least the
 * settings' pin_len / pass_len long; it then holds for settings.valid_days (pin_expire /
 * pass_expire, which /dashboard counts down).
 */
final class SettingsApi {

    private SettingsApi() {
    }

    static void register(StubServer server) {
        server.on("/pinChange", SettingsApi::pinChange);
        server.on("/passChange", SettingsApi::passChange);
        server.on("/rsLock", SettingsApi::lock);
    }

    /** The logged-in user, when KEY_USERNAME names that user; else null. */
    private static Map<String, Object> user(Req req) {
        Map<String, Object> user = req.user();
        return user == null || !str(user.get("username")).equalsIgnoreCase(req.text("KEY_USERNAME")) ? null : user;
    }

    private static Reply pinChange(Req req) {
        return change(req, "pin", "PIN", req.get("KEY_PIN"), req.get("KEY_NEWPIN"), req.get("KEY_CONPIN"));
    }

    private static Reply passChange(Req req) {
        return change(req, "password", "Password", req.get("KEY_PASS"), req.get("KEY_NEWPASS"), req.get("KEY_CONPASS"));
    }

    /** Replaces the user's PIN or password (field "pin" / "password") and renews its expiry date. */
    private static Reply change(Req req, String field, String label, String old, String fresh, String confirm) {
        Map<String, Object> user = user(req);
        if (user == null) return Reply.expired();
        Map<String, Object> settings = req.store().map("settings");
        String kind = field.equals("pin") ? "pin" : "pass";
        long min = num(settings.get(kind + "_len"));
        if (!str(user.get(field)).equals(old)) return Reply.fail("Current " + label + " is wrong.");
        if (fresh == null || fresh.length() < min) return Reply.fail("New " + label + " must have at least " + min + " characters.");
        if (!fresh.equals(confirm)) return Reply.fail("New " + label + " and confirm " + label + " do not match.");
        if (fresh.equals(old)) return Reply.fail("New " + label + " must differ from the current one.");
        user.put(field, fresh);
        user.put(kind + "_expire", Store.daysFromToday(num(settings.get("valid_days"))));
        req.store().log(user, req.ip(), label + " Change", label + " changed from " + req.device());
        return Reply.done(label + " changed successfully. Please login again.");
    }

    /** LOCK "1" locks the account to the asking device (DEVICEID), "0" unlocks it; needs the PIN. */
    private static Reply lock(Req req) {
        Map<String, Object> user = user(req);
        if (user == null) return Reply.expired();
        if (!str(user.get("pin")).equals(req.get("KEY_USERPIN"))) return Reply.fail("Invalid PIN.");
        boolean lock = "1".equals(req.text("LOCK"));
        user.put("lock", lock ? 1L : 0L);
        if (lock) {
            user.put("lock_device", req.device());
        } else {
            user.remove("lock_device");
        }
        req.store().log(user, req.ip(), lock ? "Lock" : "Unlock", "Account " + (lock ? "locked to " : "unlocked from ") + req.device());
        return Reply.done(lock ? "Your account is locked to this device." : "Your account is unlocked.");
    }
}
