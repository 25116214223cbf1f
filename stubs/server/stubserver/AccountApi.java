package stubserver;

import static stubserver.Store.dbl;
import static stubserver.Store.list;
import static stubserver.Store.money;
import static stubserver.Store.num;
import static stubserver.Store.obj;
import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Part of the stand-in recharge server (see StubServer): sign-in and the account's own screens —
 * /login, /register, /dashboard, /logout, /getCode.
 */
@SuppressWarnings("unchecked")
final class AccountApi {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9+_.-]+@(.+)$");

    private AccountApi() {
    }

    static void register(StubServer server) {
        server.on("/login", AccountApi::login);
        server.on("/register", AccountApi::registerUser);
        server.on("/dashboard", AccountApi::dashboard);
        server.on("/logout", AccountApi::logout);
        server.on("/getCode", AccountApi::getCode);
    }

    /** Checks name, password and PIN; answers the profile, services, modes and rates. */
    private static Reply login(Req req) {
        Store store = req.store();
        Map<String, Object> user = store.user(req.text("KEY_USERNAME"));
        if (user == null || !str(user.get("password")).equals(req.get("KEY_PASSWORD"))) {
            if (user != null) store.log(user, req.ip(), "Login Failed", "Wrong password from " + req.device());
            return Reply.fail("Invalid user name or password.");
        }
        if (!str(user.get("pin")).equals(req.get("KEY_USERPIN"))) {
            store.log(user, req.ip(), "Login Failed", "Wrong PIN from " + req.device());
            return Reply.fail("Invalid PIN.");
        }
        if (num(user.get("status")) != 1) {
            return Reply.fail("Your account is inactive.");
        }
        if (num(user.get("lock")) == 1 && !req.device().equals(str(user.get("lock_device")))) {
            store.log(user, req.ip(), "Login Failed", "Locked account, other device " + req.device());
            return Reply.fail("Your account is locked to another device.");
        }
        String key = Store.token(32);
        user.put("token", key);
        user.put("last_login", Store.now());
        store.log(user, req.ip(), "Login", "Login from " + req.device() + " (" + req.text("KEY_BRAND") + ")");

        Map<String, Object> login = obj(
                "balance", money(dbl(user.get("balance"))),
                "username", str(user.get("username")),
                "fullname", str(user.get("fullname")),
                "email", str(user.get("email")),
                "mobile", str(user.get("mobile")),
                "key", key,
                "id", num(user.get("id")),
                "type", num(user.get("type")),
                "user_parent", num(user.get("parent")),
                "user_cat", num(user.get("cat")),
                "lock", num(user.get("lock")));

        List<Object> services = new ArrayList<>();
        List<Object> modes = new ArrayList<>();
        for (Map<String, Object> service : permitted(store, user)) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : service.entrySet()) {
                row.put(e.getKey(), e.getValue() instanceof Map ? e.getValue() : str(e.getValue()));
            }
            services.add(row);
            for (Map<String, Object> mode : store.list("service_modes")) {
                if (num(mode.get("srv_id")) == num(service.get("type"))) {
                    modes.add(obj("mode_id", str(mode.get("mode_id")), "mode_name", str(mode.get("mode_name")),
                            "srv_id", str(mode.get("srv_id"))));
                }
            }
        }
        List<Object> rates = new ArrayList<>();
        for (Map<String, Object> rate : list(user, "rates")) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : rate.entrySet()) row.put(e.getKey(), str(e.getValue()));
            rates.add(row);
        }
        return Reply.enc(obj("success", 1, "login", login, "services", services, "service_modes", modes, "rates", rates));
    }

    /** The services a user may sell: every service whose id is in the user's "services". */
    static List<Map<String, Object>> permitted(Store store, Map<String, Object> user) {
        List<Map<String, Object>> services = new ArrayList<>();
        List<Object> ids = (List<Object>) user.getOrDefault("services", new ArrayList<>());
        for (Map<String, Object> service : store.list("services")) {
            for (Object id : ids) {
                if (num(id) == num(service.get("type"))) services.add(service);
            }
        }
        return services;
    }

    /** Creates a retailer account from the mobile number; the message tells its sign-in data. */
    private static Reply registerUser(Req req) {
        Store store = req.store();
        String mobile = req.text("KEY_MOBILE");
        String digits = mobile.replaceAll("\\D", "");
        String fullName = req.text("KEY_FULLNAME");
        String email = req.text("KEY_EMAIL");
        if (digits.length() < 9) return Reply.failPlain("Enter a valid mobile number.");
        if (fullName.isEmpty()) return Reply.failPlain("Enter your full name.");
        if (!EMAIL.matcher(email).matches()) return Reply.failPlain("Enter a valid email.");
        for (Map<String, Object> user : store.list("users")) {
            if (str(user.get("mobile")).replaceAll("\\D", "").equals(digits)) {
                return Reply.failPlain("This mobile number is already registered.");
            }
        }
        Map<String, Object> settings = store.map("settings");
        String password = Store.token((int) num(settings.get("pass_len")));
        String pin = Store.digits((int) num(settings.get("pin_len")));
        Map<String, Object> user = obj(
                "id", store.nextId("users"), "username", digits, "password", password, "pin", pin,
                "fullname", fullName, "email", email, "mobile", mobile, "balance", 0.0,
                "type", 1L, "parent", 1L, "cat", 0L, "status", 1L, "lock", 0L, "api_enable", 0L, "note", "",
                "created", Store.now(), "last_login", "",
                "pass_expire", Store.daysFromToday(num(settings.get("valid_days"))),
                "pin_expire", Store.daysFromToday(num(settings.get("valid_days"))),
                "lat", req.text("KEY_LATI"), "lon", req.text("KEY_LOGI"),
                "services", new ArrayList<>((List<Object>) settings.getOrDefault("register_services", new ArrayList<>())));
        List<Object> rates = new ArrayList<>();
        for (Map<String, Object> row : store.list("default_rates")) rates.add(new LinkedHashMap<>(row));
        user.put("rates", rates);
        store.list("users").add(user);
        return Reply.plain(obj("success", 1, "error", "Registration successful. User name: " + digits
                + ", password: " + password + ", PIN: " + pin));
    }

    /** The dashboard: balance, profile, password and PIN days left, notice, offers and new notices. */
    private static Reply dashboard(Req req) {
        Store store = req.store();
        Map<String, Object> user = req.user();
        if (user == null || !str(user.get("username")).equalsIgnoreCase(req.text("KEY_USERNAME"))) {
            return Reply.expired();
        }
        Map<String, Object> settings = store.map("settings");
        List<Object> offers = new ArrayList<>();
        for (Map<String, Object> offer : store.list("offers")) {
            offers.add(str(offer.get("country")) + " " + str(offer.get("operator")) + " " + str(offer.get("p_desc")));
        }
        Map<String, Object> reply = obj(
                "success", 1,
                "balance", money(dbl(user.get("balance"))),
                "fullname", str(user.get("fullname")),
                "email", str(user.get("email")),
                "mobile", str(user.get("mobile")),
                "pinDate", Store.daysUntil(str(user.get("pin_expire"))),
                "passDate", Store.daysUntil(str(user.get("pass_expire"))),
                "notice", str(settings.get("notice")),
                "offer", String.join(",", offers.stream().map(String::valueOf).toArray(String[]::new)),
                "notis", newNotices(store, user));
        return Reply.enc(reply);
    }

    /**
     * The notices meant for this user (to "all", or to the user's name) that the app has not yet
     * been given; they are marked as given.
     */
    static List<Object> newNotices(Store store, Map<String, Object> user) {
        List<Object> delivered = (List<Object>) user.computeIfAbsent("notices_given", k -> new ArrayList<>());
        List<Object> fresh = new ArrayList<>();
        for (Map<String, Object> notice : store.list("notices")) {
            String to = str(notice.get("to"));
            String id = str(notice.get("noti_id"));
            if ((to.equals("all") || to.equalsIgnoreCase(str(user.get("username")))) && !delivered.contains(id)) {
                fresh.add(obj("noti_id", id, "subject", str(notice.get("subject")), "massege", str(notice.get("massege"))));
                delivered.add(id);
            }
        }
        return fresh;
    }

    /** Ends the session: the key is forgotten. */
    private static Reply logout(Req req) {
        Map<String, Object> user = req.user();
        if (user != null) {
            user.remove("token");
            req.store().log(user, req.ip(), "Logout", "Logout from " + req.device());
        }
        return Reply.done("Logged out.");
    }

    /** Makes a new one-time code for the user and answers it. */
    private static Reply getCode(Req req) {
        Map<String, Object> user = req.user();
        if (user == null || !str(user.get("username")).equalsIgnoreCase(req.text("KEY_USERNAME"))) {
            return Reply.expired();
        }
        String code = Store.digits(6);
        user.put("otp_code", code);
        return Reply.enc(obj("success", 1, "otpCode", code));
    }
}
