package stubserver;

import static stubserver.Store.dbl;
import static stubserver.Store.list;
import static stubserver.Store.money;
import static stubserver.Store.num;
import static stubserver.Store.obj;
import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in recharge server (see StubServer): the sub-resellers: list, add, edit, rates, payments and details.
 * A sub-reseller is a user whose "parent" is the caller's id; every endpoint acts only on those.
 */
@SuppressWarnings("unchecked")
final class ResellerApi {

    /** The rate fields /rateSync copies and /rsRateUpd may change (with "enable"). */
    private static final String[] PRICE = {"rate", "commision", "min_commision", "max_commision", "charge", "min_charge", "max_charge"};

    private ResellerApi() {
    }

    static void register(StubServer server) {
        server.on("/rsList", ResellerApi::rsList);
        server.on("/options", ResellerApi::options);
        server.on("/resellerAdd", ResellerApi::add);
        server.on("/rsDetails", ResellerApi::details);
        server.on("/rsUpdate", ResellerApi::update);
        server.on("/rsTariff", ResellerApi::tariff);
        server.on("/rsRateUpd", ResellerApi::rateUpdate);
        server.on("/rateSync", ResellerApi::rateSync);
        server.on("/addPayment", ResellerApi::addPayment);
        server.on("/rsPayHistory", ResellerApi::payHistory);
    }

    /** The caller's sub-resellers, newest first, those matching KEY_SEARCH_STRING ("null" = all), 20 a page. */
    private static Reply rsList(Req req) {
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        String search = req.text("KEY_SEARCH_STRING").toLowerCase();
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> rs : children(req.store(), user)) {
            String text = (str(rs.get("username")) + " " + str(rs.get("fullname")) + " " + str(rs.get("mobile"))
                    + " " + str(rs.get("email"))).toLowerCase();
            if (!search.isEmpty() && !text.contains(search)) continue;
            rows.add(obj("id", str(rs.get("id")), "username", str(rs.get("username")), "balance", money(dbl(rs.get("balance"))),
                    "mobile", str(rs.get("mobile")), "email", str(rs.get("email")), "status", num(rs.get("status"))));
        }
        return Reply.page(rows, req.text("KEY_LIMIT"), "list");
    }

    /** A setting of the server: KEY_OPTION "pin_len" or "pass_len", the minimum PIN or password length. */
    private static Reply options(Req req) {
        String option = req.text("KEY_OPTION");
        Map<String, Object> settings = req.store().map("settings");
        if (!option.equals("pin_len") && !option.equals("pass_len")) return Reply.fail("Unknown option.");
        return Reply.enc(obj("success", 1, "options", num(settings.get(option))));
    }

    /**
     * Creates a sub-reseller of the caller (one level below it) that can log in with the name,
     * password and PIN given; a starting BALANCE is moved from the caller like a payment.
     */
    private static Reply add(Req req) {
        Store store = req.store();
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        String name = req.text("RSUSERNAME");
        String password = req.text("PASSWORD");
        String pin = req.text("PIN");
        double balance = dbl(req.text("BALANCE"));
        Map<String, Object> settings = store.map("settings");
        if (num(user.get("type")) < 2) return Reply.fail("You can not add resellers.");
        if (name.length() < 5) return Reply.fail("User name must be at least 5 characters.");
        if (store.user(name) != null) return Reply.fail("User name " + name + " already exists.");
        if (password.length() < 5 || pin.length() < num(settings.get("pin_len"))) return Reply.fail("Password or PIN too short.");
        if (balance < 0 || balance > dbl(user.get("balance"))) return Reply.fail("Insufficient balance.");
        List<Object> rates = new ArrayList<>();
        for (Map<String, Object> row : list(user, "rates")) rates.add(new LinkedHashMap<>(row));
        String expire = Store.daysFromToday(num(settings.get("valid_days")));
        Map<String, Object> rs = obj(
                "id", store.nextId("users"), "username", name, "password", password, "pin", pin,
                "fullname", req.text("FULLNAME"), "email", req.text("EMAIL"), "mobile", req.text("MOBILE"), "balance", 0.0,
                "type", Math.max(1, num(user.get("type")) - 1), "parent", num(user.get("id")), "cat", num(user.get("cat")),
                "status", num(req.text("STATUS")), "lock", 0L, "api_enable", 0L, "note", req.text("NOTE"),
                "created", Store.now(), "last_login", "", "pass_expire", expire, "pin_expire", expire,
                "services", services(store, req.text("PER")), "rates", rates);
        store.list("users").add(rs);
        if (balance > 0) move(store, user, rs, balance, "Opening balance", "Balance transfer");
        return Reply.done("Reseller " + name + " added successfully.");
    }

    /** One sub-reseller's account, with the fields of both callers (the details dialog and the edit screen). */
    private static Reply details(Req req) {
        Store store = req.store();
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        Map<String, Object> rs = child(req, user);
        if (rs == null) return Reply.fail("Reseller not found.");
        String type = str(rs.get("type"));
        Map<String, Object> typeNames = (Map<String, Object>) store.map("resellers").getOrDefault("type_names", obj());
        Map<String, Object> details = obj(
                "username", str(rs.get("username")),
                "user_type", str(typeNames.getOrDefault(type, type)),
                "balance", money(dbl(rs.get("balance"))), "status", num(rs.get("status")),
                "fullname", str(rs.get("fullname")), "mobile", str(rs.get("mobile")), "email", str(rs.get("email")),
                "note", str(rs.get("note")), "creationdate", str(rs.get("created")), "last_login", str(rs.get("last_login")),
                "pass_expire", str(rs.get("pass_expire")), "pin_expire", str(rs.get("pin_expire")),
                "api_enable", num(rs.get("api_enable")), "lock", num(rs.get("lock")));
        List<Object> service = new ArrayList<>();
        for (Map<String, Object> s : AccountApi.permitted(store, rs)) service.add(obj("type", num(s.get("type"))));
        return Reply.enc(obj("success", 1, "pin_len", num(store.map("settings").get("pin_len")), "details", details, "service", service));
    }

    /** Changes a sub-reseller's profile, status and services; a PASSWORD or PIN of "" keeps the old one. */
    private static Reply update(Req req) {
        Store store = req.store();
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        Map<String, Object> rs = child(req, user);
        if (rs == null) return Reply.fail("Reseller not found.");
        String password = req.text("PASSWORD");
        String pin = req.text("PIN");
        if (!password.isEmpty() && password.length() < 5) return Reply.fail("Password too short.");
        if (!pin.isEmpty() && pin.length() < num(store.map("settings").get("pin_len"))) return Reply.fail("PIN too short.");
        if (!password.isEmpty()) rs.put("password", password);
        if (!pin.isEmpty()) rs.put("pin", pin);
        rs.put("fullname", req.text("FULLNAME"));
        rs.put("mobile", req.text("MOBILE"));
        rs.put("email", req.text("EMAIL"));
        rs.put("note", req.text("NOTE"));
        rs.put("status", num(req.text("STATUS")));
        rs.put("services", services(store, req.text("PER")));
        return Reply.done("Reseller " + str(rs.get("username")) + " updated successfully.");
    }

    /** A sub-reseller's own rate rows, as its login sends them. */
    private static Reply tariff(Req req) {
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        Map<String, Object> rs = child(req, user);
        if (rs == null) return Reply.fail("Reseller not found.");
        List<Object> tariffs = new ArrayList<>();
        for (Map<String, Object> r : list(rs, "rates")) {
            tariffs.add(obj("id", str(r.get("id")), "service_id", num(r.get("service_id")), "title", str(r.get("title")),
                    "type_name", str(r.get("type_name")), "oname", str(r.get("oname")), "prefix", str(r.get("prefix")),
                    "rate", str(r.get("rate")), "commision", str(r.get("commision")), "charge", str(r.get("charge")),
                    "enable", num(r.get("enable"))));
        }
        return Reply.enc(obj("success", 1, "tariffs", tariffs));
    }

    /** Changes one rate row (TRRATEID) of a sub-reseller: rate, commission, charge and enable. */
    private static Reply rateUpdate(Req req) {
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        Map<String, Object> rs = child(req, user);
        if (rs == null) return Reply.fail("Reseller not found.");
        Map<String, Object> row = null;
        for (Map<String, Object> r : list(rs, "rates")) if (str(r.get("id")).equals(req.text("TRRATEID"))) row = r;
        if (row == null) return Reply.fail("Rate not found.");
        String[] values = {req.text("TRRATE"), req.text("TRRATECOMMITION"), req.text("TRRATECHARGE")};
        for (String value : values) {
            if (!value.matches("-?\\d*\\.?\\d+")) return Reply.fail("Enter valid numbers.");
        }
        row.put("rate", values[0]);
        row.put("commision", values[1]);
        row.put("charge", values[2]);
        row.put("enable", req.text("TRRATEENABLE").equals("1") ? "1" : "0");
        return Reply.done("Rate updated: " + str(row.get("title")) + "-" + str(row.get("type_name")));
    }

    /**
     * Rate sync: the synced user takes its parent's current price values (PRICE) in every rate row
     * that both have (same row id); its other rows and "enable" stay. KEY_RSNAME = the caller's own
     * name syncs the caller from its parent (a top-level caller, whose parent is no user, from
     * "default_rates"); any other name is the caller's sub-reseller, synced from the caller.
     */
    private static Reply rateSync(Req req) {
        Store store = req.store();
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        String name = req.text("KEY_RSNAME");
        Map<String, Object> target;
        List<Map<String, Object>> source;
        if (name.equalsIgnoreCase(str(user.get("username")))) {
            target = user;
            Map<String, Object> parent = store.userById(num(user.get("parent")));
            source = parent != null ? list(parent, "rates") : store.list("default_rates");
        } else {
            target = store.user(name);
            if (target == null || num(target.get("parent")) != num(user.get("id"))) return Reply.fail("Reseller not found.");
            source = list(user, "rates");
        }
        for (Map<String, Object> row : list(target, "rates")) {
            for (Map<String, Object> from : source) {
                if (!str(from.get("id")).equals(str(row.get("id")))) continue;
                for (String field : PRICE) row.put(field, str(from.get(field)));
            }
        }
        return Reply.done("Rates synced.");
    }

    /**
     * Moves balance between the caller and a sub-reseller, checked with the caller's PIN: TYPE "1"
     * (Pay) from the caller to the reseller, "2" (Return) back; recorded in "payments".
     */
    private static Reply addPayment(Req req) {
        Store store = req.store();
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        Map<String, Object> rs = child(req, user);
        if (rs == null) return Reply.fail("Reseller not found.");
        if (!str(user.get("pin")).equals(req.text("KEY_USERPIN"))) return Reply.fail("Invalid PIN.");
        double amount = dbl(req.text("AMOUNT"));
        if (amount <= 0) return Reply.fail("Enter a valid amount.");
        String type = req.text("TYPE");
        String note = req.text("DESC");
        if (type.equals("1")) {
            if (amount > dbl(user.get("balance"))) return Reply.fail("Insufficient balance.");
            move(store, user, rs, amount, note, "Balance transfer");
            return Reply.done("Payment of " + money(amount) + " added to " + str(rs.get("username")) + ".");
        }
        if (type.equals("2")) {
            if (amount > dbl(rs.get("balance"))) return Reply.fail("Reseller balance is not enough.");
            move(store, rs, user, amount, note, "Balance return");
            return Reply.done("Returned " + money(amount) + " from " + str(rs.get("username")) + ".");
        }
        return Reply.fail("Select Pay or Return.");
    }

    /**
     * The payments between the caller and a sub-reseller, newest first, by P_TYPE ("1" transfer,
     * "2" return, "3" refund, else all), 20 a page; "actual" is the reseller's balance after each.
     */
    private static Reply payHistory(Req req) {
        Store store = req.store();
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        Map<String, Object> rs = child(req, user);
        if (rs == null) return Reply.fail("Reseller not found.");
        String rsName = str(rs.get("username"));
        String me = str(user.get("username"));
        String filter = req.text("P_TYPE");
        String word = Store.paymentType(filter);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> p : store.list("payments")) {
            boolean toRs = str(p.get("to")).equalsIgnoreCase(rsName) && str(p.get("from")).equalsIgnoreCase(me);
            boolean fromRs = str(p.get("from")).equalsIgnoreCase(rsName) && str(p.get("to")).equalsIgnoreCase(me);
            if (!(toRs || fromRs) || !str(p.get("type")).contains(word)) continue;
            rows.add(obj("amount", money(dbl(p.get("amount"))), "actual", money(dbl(p.get(toRs ? "to_after" : "from_after"))),
                    "paytime", str(p.get("time")), "note", str(p.get("note")), "type", str(p.get("type"))));
        }
        Collections.reverse(rows);
        return Reply.page(rows, req.text("OFFSET"), "history");
    }

    /** The caller's sub-resellers, newest (highest id) first. */
    private static List<Map<String, Object>> children(Store store, Map<String, Object> user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> u : store.list("users")) {
            if (num(u.get("parent")) == num(user.get("id"))) rows.add(u);
        }
        rows.sort((a, b) -> Long.compare(num(b.get("id")), num(a.get("id"))));
        return rows;
    }

    /** The sub-reseller of the caller named by RSID and RSUSERNAME, or null. */
    private static Map<String, Object> child(Req req, Map<String, Object> user) {
        Map<String, Object> rs = req.store().userById(Store.parse(req.text("RSID"), -1));
        if (rs == null || num(rs.get("parent")) != num(user.get("id"))
                || !str(rs.get("username")).equalsIgnoreCase(req.text("RSUSERNAME"))) return null;
        return rs;
    }

    /** The service ids whose bits are in PER (the sum of the checked services.TYPE ids). */
    private static List<Object> services(Store store, String per) {
        long mask = Store.parse(per, 0);
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> s : store.list("services")) {
            if ((mask & num(s.get("type"))) != 0) ids.add(num(s.get("type")));
        }
        return ids;
    }

    /** Moves an amount of balance between two users and records it in "payments". */
    private static void move(Store store, Map<String, Object> from, Map<String, Object> to, double amount, String note, String type) {
        from.put("balance", Store.round(dbl(from.get("balance")) - amount));
        to.put("balance", Store.round(dbl(to.get("balance")) + amount));
        store.list("payments").add(obj("from", str(from.get("username")), "to", str(to.get("username")),
                "amount", Store.round(amount), "from_after", dbl(from.get("balance")), "to_after", dbl(to.get("balance")),
                "time", Store.now(), "note", note, "type", type));
    }
}
