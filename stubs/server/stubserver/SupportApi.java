package stubserver;

import static stubserver.Store.list;
import static stubserver.Store.money;
import static stubserver.Store.num;
import static stubserver.Store.obj;
import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Part of the stand-in recharge server (see StubServer): notices, offers, access logs, complaints and chat, distributors and e-cards.
 * Its data is the "support" section: "distributors", "ecard_types", "ecards" (the stock: type,
 * pin, amount, status), "ecard_requests" and "complaints" (each with its "thread").
 */
final class SupportApi {

    private SupportApi() {
    }

    static void register(StubServer server) {
        server.on("/notifications", SupportApi::notifications);
        server.on("/offer_list", SupportApi::offerList);
        server.on("/accessLogs", SupportApi::accessLogs);
        server.on("/complainList", SupportApi::complainList);
        server.on("/complainNew", SupportApi::complainNew);
        server.on("/complainView", SupportApi::complainView);
        server.on("/complainReplay", SupportApi::complainReplay);
        server.on("/getDisCityList", SupportApi::cityList);
        server.on("/getDisDetails", SupportApi::distributors);
        server.on("/ePin", SupportApi::ePinTypes);
        server.on("/ePinReq", SupportApi::ePinRequest);
        server.on("/checkEreq", SupportApi::checkRequest);
    }

    private static List<Map<String, Object>> support(Req req, String name) {
        return list(req.store().map("support"), name);
    }

    /** The logged-in user, when KEY_USERNAME (if sent) names that user; else null. */
    private static Map<String, Object> user(Req req) {
        Map<String, Object> user = req.user();
        String name = req.text("KEY_USERNAME");
        return user == null || !(name.isEmpty() || name.equalsIgnoreCase(str(user.get("username")))) ? null : user;
    }

    /** The 15-minute poll: the notices this user has not yet been given. */
    private static Reply notifications(Req req) {
        Map<String, Object> user = user(req);
        if (user == null) return Reply.expired();
        return Reply.enc(obj("success", 1, "notis", AccountApi.newNotices(req.store(), user)));
    }

    /** Every offer, as a plain array of strings. */
    private static Reply offerList(Req req) {
        if (user(req) == null) return Reply.expired();
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> offer : req.store().list("offers")) {
            rows.add(obj("country", str(offer.get("country")), "operator", str(offer.get("operator")),
                    "p_desc", str(offer.get("p_desc")), "amount", str(offer.get("amount")), "p_disc", str(offer.get("p_disc"))));
        }
        return Reply.plain(rows);
    }

    /** The user's sign-in record (the server logs logins, failures and logouts), newest first. */
    private static Reply accessLogs(Req req) {
        Map<String, Object> user = user(req);
        if (user == null) return Reply.expired();
        return Reply.enc(obj("success", 1, "access", Store.newestFirst(list(user, "access_logs"))));
    }

    private static Map<String, Object> complaint(Req req, Map<String, Object> user) {
        for (Map<String, Object> row : support(req, "complaints")) {
            if (str(row.get("id")).equals(req.text("COMPLAINID")) && str(row.get("user")).equalsIgnoreCase(str(user.get("username")))) {
                return row;
            }
        }
        return null;
    }

    /** The user's complaints, newest first, rows [OFFSET-20, OFFSET). */
    private static Reply complainList(Req req) {
        Map<String, Object> user = user(req);
        if (user == null) return Reply.expired();
        List<Object> mine = new ArrayList<>();
        for (Map<String, Object> row : Store.newestFirst(support(req, "complaints"))) {
            if (!str(row.get("user")).equalsIgnoreCase(str(user.get("username")))) continue;
            mine.add(obj("id", str(row.get("id")), "title", str(row.get("title")), "message", str(row.get("message")),
                    "showDate", str(row.get("created")), "sender", str(row.get("user")), "status", num(row.get("status"))));
        }
        return Reply.page(mine, req.text("OFFSET"), "complain");
    }

    /** Opens a complaint (status 1, Open) whose thread starts with its text. */
    private static Reply complainNew(Req req) {
        Map<String, Object> user = user(req);
        if (user == null) return Reply.expired();
        String subject = req.text("SUBJECT"), message = req.text("MESSAGE");
        if (subject.isEmpty() || message.isEmpty()) return Reply.fail("Enter the subject and the complaint.");
        String name = str(user.get("username")), now = Store.now();
        List<Object> thread = new ArrayList<>();
        thread.add(obj("sender", name, "time", now, "msg", message, "position", "left"));
        support(req, "complaints").add(obj("id", String.valueOf(req.store().nextId("complaints")), "user", name,
                "title", subject, "message", message, "created", now, "status", 1L, "thread", thread));
        return Reply.enc(obj("success", 1, "message", "Your complaint has been submitted."));
    }

    /** One complaint of the user with its thread. */
    private static Reply complainView(Req req) {
        Map<String, Object> user = user(req);
        if (user == null) return Reply.expired();
        Map<String, Object> row = complaint(req, user);
        if (row == null) return Reply.fail("Complaint not found.");
        return Reply.enc(obj("success", 1, "complain", obj("title", str(row.get("title")), "data", list(row, "thread"))));
    }

    /** Adds the user's reply to the thread of an open complaint. */
    private static Reply complainReplay(Req req) {
        Map<String, Object> user = user(req);
        if (user == null) return Reply.expired();
        Map<String, Object> row = complaint(req, user);
        if (row == null) return Reply.fail("Complaint not found.");
        if (num(row.get("status")) == 5) return Reply.fail("This complaint is closed.");
        if (req.text("MESSAGE").isEmpty()) return Reply.fail("Write your message.");
        list(row, "thread").add(obj("sender", str(user.get("username")), "time", Store.now(), "msg", req.text("MESSAGE"), "position", "right"));
        return Reply.done("Reply sent.");
    }

    /** The cities that have distributors, plain. */
    private static Reply cityList(Req req) {
        TreeSet<String> cities = new TreeSet<>();
        for (Map<String, Object> row : support(req, "distributors")) cities.add(str(row.get("city")));
        List<Object> result = new ArrayList<>();
        for (String city : cities) result.add(obj("city", city));
        return Reply.plain(obj("success", 1, "result", result));
    }

    /** The distributors of KEY_CITY (every one for ""), plain. */
    private static Reply distributors(Req req) {
        String city = req.text("KEY_CITY");
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> row : support(req, "distributors")) {
            if (city.isEmpty() || city.equalsIgnoreCase(str(row.get("city")))) result.add(row);
        }
        return Reply.plain(obj("success", 1, "result", result));
    }

    /** The e-card types, plain, the list under "error"; success 0 when there are none. */
    private static Reply ePinTypes(Req req) {
        List<Object> types = new ArrayList<>();
        for (Map<String, Object> row : support(req, "ecard_types")) {
            types.add(obj("title", str(row.get("title")), "type", str(row.get("type"))));
        }
        return types.isEmpty() ? Reply.failPlain("No e-card available.") : Reply.plain(obj("success", 1, "error", types));
    }

    /**
     * Redeems an e-card of the type onto a mobile number: an unused PIN of the stock is marked
     * used and a request of its amount is made (a stand-in completes it at once: status 4).
     */
    private static Reply ePinRequest(Req req) {
        String type = req.text("KEY_SERVICE"), pin = req.text("KEY_PIN"), number = req.text("KEY_NUMBER");
        if (number.replaceAll("\\D", "").length() < 9) return Reply.failPlain("Enter a valid mobile number.");
        for (Map<String, Object> card : support(req, "ecards")) {
            if (!str(card.get("pin")).equals(pin) || !str(card.get("type")).equals(type)) continue;
            if (str(card.get("status")).equals("Used")) return Reply.failPlain("This card PIN is already used.");
            card.put("status", "Used");
            card.put("used_by", number);
            card.put("useddate", Store.now());
            String trxid = "EC" + req.store().nextId("ecard_requests");
            support(req, "ecard_requests").add(obj("pin", pin, "type", type, "receiver", number, "trxid", trxid,
                    "amount", money(Store.dbl(card.get("amount"))), "status", 4L, "req_time", Store.now()));
            return Reply.plain(obj("success", 1, "error", "Request accepted: " + money(Store.dbl(card.get("amount")))
                    + " to " + number + ", ID " + trxid + "."));
        }
        return Reply.failPlain("Invalid card PIN.");
    }

    /** The newest request made with this e-card PIN, or else to this number, plain. */
    private static Reply checkRequest(Req req) {
        String pin = req.text("KEY_PIN"), number = req.text("KEY_NUMBER");
        for (Map<String, Object> row : Store.newestFirst(support(req, "ecard_requests"))) {
            if (pin.length() > 4 ? str(row.get("pin")).equals(pin) : str(row.get("receiver")).equals(number)) {
                return Reply.plain(obj("success", 1, "receiver", str(row.get("receiver")), "trxid", str(row.get("trxid")),
                        "amount", str(row.get("amount")), "req_time", str(row.get("req_time")), "error", str(row.get("status"))));
            }
        }
        return Reply.failPlain("No request found.");
    }
}
