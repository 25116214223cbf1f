package stubserver;

import static stubserver.Store.dbl;
import static stubserver.Store.list;
import static stubserver.Store.money;
import static stubserver.Store.num;
import static stubserver.Store.obj;
import static stubserver.Store.str;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in recharge server (see StubServer): the history lists and the reports, read
 * from what the sales recorded (each user's "history"; the root lists "payments", "balance_cards"
 * and "bank_payments"), newest first. The paged lists answer the 20-row window [N-20, N) for the N
 * the app sends, and success 1 with data 0 past the end.
 */
final class HistoryApi {

    /** The /history row keys of each KEY_CAT, as its screen reads them. */
    private static final Map<String, String[]> HISTORY = Map.of(
            "1", new String[]{"sender", "sender_name", "sender_id", "id", "receiver", "sms", "status", "send_time",
                    "mycost", "bal", "time", "ip", "service", "service_id"},
            "2", new String[]{"sender", "sender_name", "oname", "amount", "mycost", "bal", "date_update", "type_name",
                    "time", "ip", "service", "service_id", "serial", "pin", "expire_date", "usage_desc"},
            "5", new String[]{"sender", "username", "id", "receiver", "amount", "type_name", "cost", "bal", "transactionid",
                    "last_update", "time", "service_id", "service", "status", "ip", "req_time", "cname", "oname", "cCode",
                    "oCode", "cat"},
            "8", new String[]{"id", "sender", "sender_name", "receiver", "ac_title", "amount", "ac_area", "opt_name", "mycost",
                    "bal", "ref_id", "ref_number", "last_update", "time", "ip", "status", "service", "service_id"},
            "9", new String[]{"id", "sender", "sender_name", "number", "fly_from", "fly_to", "from_date", "out_date",
                    "opt_name", "note", "details", "last_update", "time", "ip", "status", "service", "service_id"});
    private static final String[] CARD = {"create_by", "recipient_ph", "amount", "cost", "serial", "pin", "createdate",
            "useddate", "status"};
    private static final String[] BANK = {"amount", "charge", "details", "updated", "created", "bank_name", "acc_name", "status"};

    private HistoryApi() {
    }

    static void register(StubServer server) {
        server.on("/history", HistoryApi::history);
        server.on("/balanceHistory", req -> payments(req, false));
        server.on("/paymentHistory", req -> payments(req, true));
        server.on("/balanceCards", HistoryApi::balanceCards);
        server.on("/bankPayHistory", HistoryApi::bankPayHistory);
        server.on("/totalReport", HistoryApi::totalReport);
        server.on("/profitLoss", HistoryApi::profitLoss);
        server.on("/rsListReport", HistoryApi::resellers);
    }

    /**
     * The user's sales of KEY_CAT; recharges (cat 5) filtered by KEY_SERVICE (service id),
     * KEY_NUMBER (part of the number) and KEY_FROM / KEY_TO (days, yyyy-MM-dd), each when given.
     */
    private static Reply history(Req req) {
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        String cat = req.text("KEY_CAT");
        String service = req.text("KEY_SERVICE"), number = req.text("KEY_NUMBER");
        String from = req.text("KEY_FROM"), to = req.text("KEY_TO");
        if (!HISTORY.containsKey(cat)) return Reply.fail("Unknown history.");
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> row : Store.newestFirst(list(user, "history"))) {
            if (!str(row.get("cat")).equals(cat)
                    || !service.isEmpty() && !service.equals(str(row.get("service_id")))
                    || !number.isEmpty() && !str(row.get("receiver")).contains(number)
                    || !from.isEmpty() && day(row).compareTo(from) < 0 || !to.isEmpty() && day(row).compareTo(to) > 0) continue;
            rows.add(pick(row, HISTORY.get(cat)));
        }
        return Reply.page(rows, req.text("KEY_LIMIT"), "history");
    }

    /**
     * The balance the user received (/balanceHistory) or paid to others (/paymentHistory), by
     * P_TYPE ("1" transfer, "2" return, "3" refund, else all). A return moves balance back from the
     * reseller to the payer, so the payer is "to" of a return and "from" of any other move;
     * bal_to_name is the other side, "actual" the reseller's balance after the move.
     */
    private static Reply payments(Req req, boolean paid) {
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        String me = str(user.get("username")), type = req.text("P_TYPE");
        String word = Store.paymentType(type);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> move : Store.newestFirst(req.store().list("payments"))) {
            boolean back = str(move.get("type")).contains("return");
            String payer = str(move.get(back ? "to" : "from")), reseller = str(move.get(back ? "from" : "to"));
            if (!(paid ? payer : reseller).equalsIgnoreCase(me) || !str(move.get("type")).contains(word)) continue;
            rows.add(obj("bal_to_name", paid ? reseller : payer, "amount", money(dbl(move.get("amount"))),
                    "actual", money(dbl(move.get(back ? "from_after" : "to_after"))), "paytime", str(move.get("time")),
                    "note", str(move.get("note")), "type", str(move.get("type"))));
        }
        return Reply.page(rows, req.text("OFFSET"), "history");
    }

    /** The balance cards the user made. */
    private static Reply balanceCards(Req req) {
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> card : Store.newestFirst(req.store().list("balance_cards"))) {
            if (str(card.get("create_by")).equalsIgnoreCase(str(user.get("username")))) rows.add(pick(card, CARD));
        }
        return Reply.page(rows, req.text("KEY_LIMIT"), "bCards");
    }

    /** The user's bank payment requests, all at once. */
    private static Reply bankPayHistory(Req req) {
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> request : Store.newestFirst(req.store().list("bank_payments"))) {
            if (str(request.get("user")).equalsIgnoreCase(str(user.get("username")))) rows.add(pick(request, BANK));
        }
        return Reply.enc(obj("success", 1, "history", rows));
    }

    /**
     * The totals of the user, or of the sub-reseller RS_USERNAME: the sales per service, the
     * balance received (transfer) and returned, the balance given to its own resellers (bSell)
     * and taken back (rBalance), and the balance now. Commissions are in the sale prices, so
     * pcomm and rcomm are 0.
     */
    private static Reply totalReport(Req req) {
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        if (!req.text("RS_USERNAME").isEmpty()) {
            Map<String, Object> rs = req.store().user(req.text("RS_USERNAME"));
            if (rs == null || num(rs.get("parent")) != num(user.get("id"))) return Reply.fail("Reseller not found.");
            user = rs;
        }
        String me = str(user.get("username"));
        double[] sums = new double[4]; // received, returned, given, taken back
        for (Map<String, Object> move : req.store().list("payments")) {
            boolean back = str(move.get("type")).contains("return");
            if (str(move.get(back ? "from" : "to")).equalsIgnoreCase(me)) sums[back ? 1 : 0] += dbl(move.get("amount"));
            if (str(move.get(back ? "to" : "from")).equalsIgnoreCase(me)) sums[back ? 3 : 2] += dbl(move.get("amount"));
        }
        return Reply.enc(obj("success", 1, "report", sales(user, "0000-01-01", "9999-12-31"), "transfer", money(sums[0]),
                "return", money(sums[1]), "bSell", money(sums[2]), "rBalance", money(sums[3]), "pcomm", "0",
                "rcomm", "0", "balance", money(dbl(user.get("balance")))));
    }

    /**
     * The sales per service of a period: KEY_REPORT_OPTION "" the day KEY_DATE (yyyy-MM-dd), "1"
     * this month, "2" last month, "3" and "4" the last 3 and 6 months up to today.
     */
    private static Reply profitLoss(Req req) {
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        LocalDate today = LocalDate.now(), from = today, to = today;
        switch (req.text("KEY_REPORT_OPTION")) {
            case "1": from = today.withDayOfMonth(1); break;
            case "2": from = today.minusMonths(1).withDayOfMonth(1); to = today.withDayOfMonth(1).minusDays(1); break;
            case "3": from = today.minusMonths(3); break;
            case "4": from = today.minusMonths(6); break;
            default:
                try {
                    from = to = LocalDate.parse(req.text("KEY_DATE"));
                } catch (DateTimeParseException e) {
                    return Reply.fail("Invalid date.");
                }
        }
        return Reply.enc(obj("success", 1, "report", sales(user, from.toString(), to.toString())));
    }

    /** The caller's sub-resellers, {id, username}. */
    private static Reply resellers(Req req) {
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> rs : req.store().list("users")) {
            if (num(rs.get("parent")) == num(user.get("id"))) rows.add(obj("id", str(rs.get("id")), "username", str(rs.get("username"))));
        }
        return Reply.enc(obj("success", 1, "list", rows));
    }

    /**
     * The user's completed sales of the days [from, to] per service, in the order first sold:
     * {service_id, amount, cost}; a sale without an amount (SMS) counts its cost as its amount.
     */
    private static List<Object> sales(Map<String, Object> user, String from, String to) {
        Map<Long, double[]> sums = new LinkedHashMap<>();
        for (Map<String, Object> row : list(user, "history")) {
            if (row.containsKey("status") && num(row.get("status")) != 4 || day(row).compareTo(from) < 0 || day(row).compareTo(to) > 0) continue;
            double cost = dbl(row.containsKey("cost") ? row.get("cost") : row.get("mycost"));
            double[] sum = sums.computeIfAbsent(num(row.get("service_id")), k -> new double[2]);
            sum[0] += row.containsKey("amount") ? dbl(row.get("amount")) : cost;
            sum[1] += cost;
        }
        List<Object> report = new ArrayList<>();
        sums.forEach((id, sum) -> report.add(obj("service_id", id, "amount", money(sum[0]), "cost", money(sum[1]))));
        return report;
    }

    /** The fields of a row; whole numbers (status, service_id) stay numbers, the rest text. */
    private static Map<String, Object> pick(Map<String, Object> row, String[] keys) {
        Map<String, Object> out = obj();
        for (String key : keys) out.put(key, row.get(key) instanceof Long ? row.get(key) : str(row.get(key)));
        return out;
    }

    private static String day(Map<String, Object> row) {
        String time = str(row.get("time"));
        return time.length() < 10 ? time : time.substring(0, 10);
    }
}
