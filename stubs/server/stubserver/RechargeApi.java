package stubserver;

import static stubserver.Store.dbl;
import static stubserver.Store.list;
import static stubserver.Store.money;
import static stubserver.Store.num;
import static stubserver.Store.obj;
import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in recharge server (see StubServer): mobile recharge (three stages and the direct route), mobile money and SMS.
 * Its data ("recharge" in the seed) holds the countries, the operators per country and the amount
 * lists per country and operator (operator "-1": every operator of that country).
 */
@SuppressWarnings("unchecked")
final class RechargeApi {

    private static final String[] PACKS = {"5", "4", "3", "2"};

    private RechargeApi() {
    }

    static void register(StubServer server) {
        server.on("/intCountryList", RechargeApi::countries);
        server.on("/intOptList", RechargeApi::operators);
        server.on("/optAmountList", RechargeApi::amounts);
        server.on("/request", RechargeApi::request);
        server.on("/sendmessege", RechargeApi::sendSms);
    }

    private static Reply countries(Req req) {
        if (req.user() == null) return Reply.expired();
        return Reply.enc(obj("success", 1, "country", req.store().map("recharge").get("countries")));
    }

    private static Reply operators(Req req) {
        if (req.user() == null) return Reply.expired();
        Object operators = ((Map<String, Object>) req.store().map("recharge").get("operators")).get(req.text("KEY_COUNTRY"));
        if (operators == null) return Reply.fail("No operators for this country.");
        return Reply.enc(obj("success", 1, "oparator", operators));
    }

    private static Reply amounts(Req req) {
        if (req.user() == null) return Reply.expired();
        Map<String, Object> lists = amountLists(req.store(), req.text("KEY_COUNTRY"), req.text("KEY_OPARATOR"));
        if (lists == null) return Reply.fail("No amounts for this operator.");
        return Reply.enc(obj("success", 1, "opt_amounts", lists));
    }

    /** The amount lists of a country's operator, else of all its operators ("-1"), or null. */
    private static Map<String, Object> amountLists(Store store, String country, String operator) {
        Map<String, Object> byOperator = (Map<String, Object>) ((Map<String, Object>) store.map("recharge").get("amounts")).get(country);
        if (byOperator == null) return null;
        Object lists = byOperator.get(operator);
        return (Map<String, Object>) (lists != null ? lists : byOperator.get("-1"));
    }

    /**
     * A recharge (the stages) or a mobile-money transfer (country and operator "-2"): checks the
     * PIN (and for mobile money above 4999 the NID and sender), prices the amount from the user's
     * rate row as the app does (a pack of that amount takes its discount), takes the cost off the
     * balance and records the sale (cat "5").
     */
    private static Reply request(Req req) {
        Store store = req.store();
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        Map<String, Object> service = permitted(store, user, req.text("KEY_SERVICE"));
        if (service == null) return Reply.fail("Service not available.");
        if (num(service.get("require_pin")) == 1 && !str(user.get("pin")).equals(req.text("KEY_PIN"))) {
            return Reply.fail("Invalid PIN.");
        }
        String number = req.text("KEY_NUMBER"), mode = req.text("KEY_TYPE");
        String country = req.text("KEY_COUNTRY"), operator = req.text("KEY_OPERATOR");
        double amount = dbl(req.text("KEY_AMOUNT"));
        long cat = num(service.get("cat_id"));
        boolean money = cat == 3 || cat == 6;
        if (money && amount > 4999 && (num(service.get("req_id")) == 1 && req.text("KEY_NID").isEmpty()
                || num(service.get("req_idname")) == 1 && req.text("KEY_SENDER").isEmpty())) {
            return Reply.fail("NID and sender name are required above 4999.");
        }
        String id = str(service.get("type"));
        String prefix = cat == 3 || !country.equals("-2") ? "-1" : prefix(user, id, mode, number);
        Map<String, Object> rate = Store.rate(user, id, mode, prefix, country, operator);
        if (rate == null) return Reply.fail("Rate Not Available.");
        double discount = 0;
        Map<String, Object> lists = money ? null : amountLists(store, country, operator);
        for (String key : PACKS) {
            if (lists == null || !lists.containsKey(key)) continue;
            for (Map<String, Object> pack : (List<Map<String, Object>>) lists.get(key)) {
                if (dbl(pack.get("amount")) == amount) discount = dbl(pack.get("p_disc"));
            }
        }
        double cost = Store.round(Store.cost(rate, amount, discount));
        if (!Store.charge(user, cost)) return Reply.fail("Insufficient balance.");
        String modeName = store.modeName(num(id), mode, "");
        String cname = name(store, "countries", null, country, "id"), oname = name(store, "operators", country, operator, "oid");
        store.record(user, obj("username", str(user.get("username")), "receiver", number, "amount", req.text("KEY_AMOUNT"),
                "type_name", modeName, "cost", money(cost), "transactionid", "TX" + Store.digits(10),
                "last_update", Store.now(), "service_id", num(service.get("type")), "service", str(service.get("title")),
                "status", 4L, "ip", req.ip(), "req_time", Store.now(),
                "cname", cname.isEmpty() ? str(service.get("title")) : cname,
                "oname", oname.isEmpty() ? str(rate.get("oname")) : oname,
                "cCode", country, "oCode", operator, "cat", "5"));
        return Reply.done(str(service.get("title")) + " " + modeName + " " + req.text("KEY_AMOUNT") + " to " + number
                + " successful. Cost " + money(cost) + ", balance " + money(dbl(user.get("balance"))) + ".");
    }

    /**
     * The longest prefix of the number (the number itself left out) among the user's rate rows of
     * the service for this mode, as the app matches it; the general row's "-1" when none matches.
     */
    private static String prefix(Map<String, Object> user, String service, String mode, String number) {
        String best = null;
        for (Map<String, Object> row : list(user, "rates")) {
            String p = str(row.get("prefix")), type = str(row.get("type"));
            if (str(row.get("service_id")).equals(service) && (type.equals(mode) || type.equals("-1"))
                    && p.length() < number.length() && number.startsWith(p) && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        return best == null ? "-1" : best;
    }

    /** An SMS to one or more numbers (comma separated): a 160-character part costs one rate unit. */
    private static Reply sendSms(Req req) {
        Store store = req.store();
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        Map<String, Object> service = permitted(store, user, req.text("KEY_SERVICE"));
        if (service == null) return Reply.fail("Service not available.");
        Map<String, Object> len = (Map<String, Object>) service.get("num_len");
        List<String> numbers = new ArrayList<>();
        for (String n : req.text("KEY_NUMBER").split(",")) {
            n = n.trim();
            if (!n.matches("\\+?\\d+") || n.length() < num(len.get("min_len")) || n.length() > num(len.get("max_len"))) {
                return Reply.fail("Invalid number " + n + ".");
            }
            numbers.add(n);
        }
        String sms = req.text("KEY_SMS");
        Map<String, Object> rate = Store.rate(user, str(service.get("type")), "-1", "-1", null, null);
        if (rate == null) return Reply.fail("Rate Not Available.");
        double cost = Store.round(Store.cost(rate, numbers.size() * Math.ceil(Math.max(1, sms.length()) / 160.0), 0));
        if (!Store.charge(user, cost)) return Reply.fail("Insufficient balance.");
        store.record(user, obj("sender_id", req.text("KEY_SENDER"), "receiver", String.join(",", numbers), "sms", sms,
                "status", 4L, "send_time", Store.now(), "mycost", money(cost), "ip", req.ip(),
                "service", str(service.get("title")), "service_id", num(service.get("type")), "cat", "1"));
        return Reply.done("SMS sent to " + numbers.size() + " number(s). Cost " + money(cost) + ".");
    }

    private static Map<String, Object> permitted(Store store, Map<String, Object> user, String type) {
        for (Map<String, Object> service : AccountApi.permitted(store, user)) {
            if (str(service.get("type")).equals(type) && num(service.get("enable")) == 1) return service;
        }
        return null;
    }

    /** The name of a country (rows "countries") or of a country's operator (rows "operators"), or "". */
    private static String name(Store store, String rows, String country, String id, String key) {
        Object found = store.map("recharge").get(rows);
        if (country != null) found = ((Map<String, Object>) found).get(country);
        for (Map<String, Object> row : found == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) found) {
            if (str(row.get(key)).equals(id)) return str(row.get("name"));
        }
        return "";
    }
}
