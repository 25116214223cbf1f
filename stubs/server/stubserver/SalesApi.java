package stubserver;

import static stubserver.Store.dbl;
import static stubserver.Store.list;
import static stubserver.Store.money;
import static stubserver.Store.num;
import static stubserver.Store.obj;
import static stubserver.Store.str;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in recharge server (see StubServer): prepaid cards, bill pay, air tickets, bank
 * payment, balance cards and add balance. Its data is the "sales" section: card countries,
 * operators (with their usage text), amounts and a stock of cards each sold once; bill providers
 * with their branches; ticket providers and airports; the company's bank accounts.
 */
final class SalesApi {

    private SalesApi() {
    }

    static void register(StubServer server) {
        server.on("/getCardCnt", SalesApi::cardCountries);
        server.on("/getCardOpt", SalesApi::cardOperators);
        server.on("/getcardAmount", SalesApi::cardAmounts);
        server.on("/buyCard", SalesApi::buyCard);
        server.on("/billProviders", req -> providers(req, "bill_providers", "billPay"));
        server.on("/getBillBranch", SalesApi::billBranches);
        server.on("/billPayReq", SalesApi::billPay);
        server.on("/ticketProviders", req -> providers(req, "ticket_providers", "ticketProviders"));
        server.on("/getAirportList", SalesApi::airports);
        server.on("/ticketReq", SalesApi::ticket);
        server.on("/getAccounts", SalesApi::accounts);
        server.on("/add_bankpment", SalesApi::bankPayment);
        server.on("/balanceCard_add", SalesApi::balanceCardAdd);
        server.on("/balance_add", SalesApi::balanceAdd);
    }

    private static List<Map<String, Object>> sales(Req req, String name) {
        return list(req.store().map("sales"), name);
    }

    /** The rows of a sales list whose field equals the value. */
    private static List<Map<String, Object>> where(List<Map<String, Object>> rows, String field, String value) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (str(row.get(field)).equals(value)) found.add(row);
        }
        return found;
    }

    private static Map<String, Object> first(List<Map<String, Object>> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The service of the request, when the user may sell it; null otherwise. */
    private static Map<String, Object> service(Req req, Map<String, Object> user) {
        for (Map<String, Object> service : AccountApi.permitted(req.store(), user)) {
            if (str(service.get("type")).equals(req.text("KEY_SERVICE"))) return service;
        }
        return null;
    }

    /** Null when the service needs no PIN or the PIN is the user's, else the refusal. */
    private static Reply pinRefused(Map<String, Object> service, Map<String, Object> user, String pin) {
        return num(service.get("require_pin")) == 1 && !str(user.get("pin")).equals(pin) ? Reply.fail("Invalid PIN.") : null;
    }

    private static List<Object> pick(List<Map<String, Object>> rows, String... fields) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> item = obj();
            for (String field : fields) item.put(field, row.get(field) instanceof Map ? row.get(field) : str(row.get(field)));
            out.add(item);
        }
        return out;
    }

    // ---------------------------------------------------------------- prepaid cards

    /** The countries with card operators; with one country, its operators too. */
    private static Reply cardCountries(Req req) {
        if (req.user() == null) return Reply.expired();
        List<Map<String, Object>> countries = new ArrayList<>();
        for (Map<String, Object> country : sales(req, "card_countries")) {
            if (!where(sales(req, "card_operators"), "country", str(country.get("cntID"))).isEmpty()) countries.add(country);
        }
        Map<String, Object> reply = obj("success", 1, "cList", pick(countries, "cntID", "cname"));
        if (countries.size() == 1) {
            reply.put("opList", pick(where(sales(req, "card_operators"), "country", str(countries.get(0).get("cntID"))), "comCode", "oname"));
        }
        return Reply.enc(reply);
    }

    private static Reply cardOperators(Req req) {
        if (req.user() == null) return Reply.expired();
        List<Map<String, Object>> operators = where(sales(req, "card_operators"), "country", req.text("KEY_COUNTRY"));
        if (operators.isEmpty()) return Reply.fail("No operator for this country.");
        return Reply.enc(obj("success", 1, "opList", pick(operators, "comCode", "oname")));
    }

    private static Reply cardAmounts(Req req) {
        if (req.user() == null) return Reply.expired();
        Map<String, Object> operator = first(where(sales(req, "card_operators"), "comCode", req.text("KEY_OPERATOR")));
        if (operator == null) return Reply.fail("Unknown operator.");
        List<Map<String, Object>> amounts = where(sales(req, "card_amounts"), "operator", str(operator.get("comCode")));
        return Reply.enc(obj("success", 1, "amount", pick(amounts, "id", "amount"),
                "desc", str(operator.get("desc"))));
    }

    /**
     * Sells KEY_QTY cards of the amount from the stock, each once: checks the PIN, prices the cards
     * from the user's rates, takes the cost off the balance and records each card in the history.
     */
    private static Reply buyCard(Req req) {
        Store store = req.store();
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        Map<String, Object> service = service(req, user);
        if (service == null) return Reply.fail("Service not available.");
        Reply refused = pinRefused(service, user, req.text("KEY_PIN"));
        if (refused != null) return refused;
        Map<String, Object> operator = first(where(sales(req, "card_operators"), "comCode", req.text("KEY_OPERATOR")));
        Map<String, Object> amount = first(where(sales(req, "card_amounts"), "id", req.text("KEY_AMOUNT")));
        if (operator == null || amount == null || !str(amount.get("operator")).equals(str(operator.get("comCode")))) {
            return Reply.fail("Unknown card.");
        }
        long qty = Store.parse(req.text("KEY_QTY"), 0);
        if (qty < 1 || qty > 10) return Reply.fail("Enter a quantity from 1 to 10.");
        List<Map<String, Object>> stock = new ArrayList<>();
        for (Map<String, Object> card : where(sales(req, "card_stock"), "amount_id", str(amount.get("id")))) {
            if (str(card.get("sold_to")).isEmpty() && stock.size() < qty) stock.add(card);
        }
        if (stock.size() < qty) return Reply.fail("Only " + stock.size() + " card(s) in stock.");
        Map<String, Object> rate = Store.rate(user, str(service.get("type")), req.text("KEY_TYPE"), "-1", null, str(operator.get("comCode")));
        if (rate == null) return Reply.fail("Rate Not Available.");
        double each = Store.round(Store.cost(rate, dbl(amount.get("amount")), 0));
        if (!Store.charge(user, each * qty)) return Reply.fail("Insufficient balance.");
        String now = Store.now();
        List<Object> cards = new ArrayList<>();
        for (Map<String, Object> card : stock) {
            card.put("sold_to", str(user.get("username")));
            Map<String, Object> sold = obj("operator", str(operator.get("oname")), "amount", str(amount.get("amount")),
                    "serial", str(card.get("serial")), "pin", str(card.get("pin")), "buy_date", now,
                    "expire_date", str(card.get("expire_date")), "usage_desc", str(operator.get("desc")));
            cards.add(sold);
            store.record(user, obj("cat", "2", "oname", sold.get("operator"), "amount", sold.get("amount"),
                    "mycost", money(each), "date_update", now, "type_name", store.modeName(num(service.get("type")), req.text("KEY_TYPE"), "All"),
                    "time", now, "ip", req.ip(), "service", str(service.get("title")), "service_id", num(service.get("type")),
                    "serial", sold.get("serial"), "pin", sold.get("pin"), "expire_date", sold.get("expire_date"),
                    "usage_desc", sold.get("usage_desc")));
        }
        return Reply.enc(obj("success", 1, "error", "Buy card successfully", "card", cards.get(0), "cards", cards));
    }

    // ---------------------------------------------------------------- bill pay and air tickets

    /** The provider of the request's service with this code, or null. */
    private static Map<String, Object> provider(Req req, String list, String code) {
        return first(where(where(sales(req, list), "service", req.text("KEY_SERVICE")), "comCode", code));
    }

    /** The bill or ticket providers of the service: {comCode, operator, req_fields}. */
    private static Reply providers(Req req, String list, String key) {
        if (req.user() == null) return Reply.expired();
        List<Map<String, Object>> providers = where(sales(req, list), "service", req.text("KEY_SERVICE"));
        if (providers.isEmpty()) return Reply.fail("No provider for this service.");
        return Reply.enc(obj("success", 1, key, pick(providers, "comCode", "operator", "req_fields")));
    }

    /** Plain: the branches (areas) of a bill provider, {name, opt_id, srv_id}. */
    private static Reply billBranches(Req req) {
        if (provider(req, "bill_providers", req.text("KEY_OPERATOR")) == null) return Reply.failPlain("Unknown provider.");
        List<Map<String, Object>> branches = where(where(sales(req, "bill_branches"), "srv_id", req.text("KEY_SERVICE")),
                "opt_id", req.text("KEY_OPERATOR"));
        return Reply.plain(obj("success", 1, "error", "", "branches", pick(branches, "name", "opt_id", "srv_id")));
    }

    /** Pays a bill: checks the PIN, prices amount plus charge from the rates, records it (cat 8). */
    private static Reply billPay(Req req) {
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        Map<String, Object> service = service(req, user);
        if (service == null) return Reply.fail("Service not available.");
        Reply refused = pinRefused(service, user, req.text("KEY_PIN"));
        if (refused != null) return refused;
        Map<String, Object> provider = provider(req, "bill_providers", req.text("KEY_PROVIDER"));
        if (provider == null) return Reply.fail("Unknown provider.");
        double amount = dbl(req.text("KEY_AMOUNT"));
        if (amount <= 0) return Reply.fail("Enter a valid amount.");
        if (req.text("KEY_RECEIVER").isEmpty()) return Reply.fail("Enter the account number.");
        Map<String, Object> rate = Store.rate(user, str(service.get("type")), "-1", "-1", null, str(provider.get("comCode")));
        if (rate == null) return Reply.fail("Rate Not Available.");
        double cost = Store.round(Store.cost(rate, amount, 0));
        if (!Store.charge(user, cost)) return Reply.fail("Insufficient balance.");
        String now = Store.now();
        String trx = "BP" + req.store().nextId("bill");
        req.store().record(user, obj("cat", "8", "receiver", req.text("KEY_RECEIVER"), "ac_title", req.text("KEY_AC_TITLE"),
                "amount", money(amount), "ac_area", req.text("KEY_AC_AREA"), "opt_name", str(provider.get("operator")),
                "mycost", money(cost), "ref_id", trx, "ref_number", req.text("KEY_NOTE").isEmpty() ? "N/A" : req.text("KEY_NOTE"),
                "last_update", now, "time", now, "ip", req.ip(), "status", 4L, "service", str(service.get("title")),
                "service_id", num(service.get("type"))));
        return Reply.done("Bill paid: " + str(provider.get("operator")) + " " + req.text("KEY_RECEIVER") + ", amount "
                + money(amount) + ", cost " + money(cost) + ". TrxID " + trx + ".");
    }

    /** Plain: the airports whose name, city or state holds KEY_CITY (all for ""). */
    private static Reply airports(Req req) {
        String city = req.text("KEY_CITY").toLowerCase();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> airport : sales(req, "airports")) {
            String text = str(airport.get("name")) + " " + str(airport.get("city")) + " " + str(airport.get("state"));
            if (text.toLowerCase().contains(city)) found.add(airport);
        }
        return Reply.plain(obj("success", 1, "airportList", pick(found, "name", "city", "state")));
    }

    /** Takes a ticket request (cat 9, status 0 open): the agent quotes the fare later. */
    private static Reply ticket(Req req) {
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        Map<String, Object> service = service(req, user);
        if (service == null) return Reply.fail("Service not available.");
        Reply refused = pinRefused(service, user, req.text("KEY_PIN"));
        if (refused != null) return refused;
        Map<String, Object> provider = provider(req, "ticket_providers", req.text("KEY_PROVIDER"));
        if (provider == null) return Reply.fail("Unknown provider.");
        if (req.text("KEY_FLY_FROM").isEmpty() || req.text("KEY_FLY_TO").isEmpty() || req.text("KEY_WHATS_APP").isEmpty()) {
            return Reply.fail("Enter from, to and WhatsApp number.");
        }
        String now = Store.now();
        Map<String, Object> row = req.store().record(user, obj("cat", "9", "number", req.text("KEY_WHATS_APP"),
                "fly_from", req.text("KEY_FLY_FROM"), "fly_to", req.text("KEY_FLY_TO"), "from_date", req.text("KEY_FROM_DATE"),
                "out_date", req.text("KEY_RETURN_DATE"), "opt_name", str(provider.get("operator")), "note", "", "details", "",
                "last_update", now, "time", now, "ip", req.ip(), "status", 0L, "service", str(service.get("title")),
                "service_id", num(service.get("type"))));
        return Reply.done("Ticket request " + row.get("id") + " sent to " + str(provider.get("operator"))
                + ". We will contact you on WhatsApp " + req.text("KEY_WHATS_APP") + ".");
    }

    // ---------------------------------------------------------------- bank payment and balance cards

    private static Reply accounts(Req req) {
        if (req.user() == null) return Reply.expired();
        return Reply.enc(obj("success", 1, "account", pick(sales(req, "bank_accounts"),
                "id", "acc_name", "acc_number", "bank_name", "acc_charge", "short_name")));
    }

    /** Records a payment into a company account as a pending request (root "bank_payments"). */
    private static Reply bankPayment(Req req) {
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        Map<String, Object> account = first(where(sales(req, "bank_accounts"), "id", req.text("KEY_ACCID")));
        if (account == null) return Reply.fail("Unknown account.");
        double amount = dbl(req.text("KEY_AMOUNT"));
        String details = URLDecoder.decode(req.text("KEY_DETAILS"), StandardCharsets.UTF_8);
        if (amount <= 0) return Reply.fail("Enter a valid amount.");
        if (details.trim().isEmpty()) return Reply.fail("Enter the details.");
        double charge = Store.round(amount * dbl(str(account.get("acc_charge")).replace("%", "")) / 100.0);
        String now = Store.now();
        req.store().list("bank_payments").add(obj("user", str(user.get("username")), "amount", money(amount),
                "charge", money(charge), "details", "Sender " + req.text("KEY_SENDER") + ", TrxID " + req.text("KEY_TRXID") + ": " + details,
                "updated", now, "created", now, "bank_name", str(account.get("bank_name")), "acc_name", str(account.get("acc_name")),
                "status", 0L));
        return Reply.done("Payment request of " + money(amount) + " to " + str(account.get("bank_name")) + " received; it will be checked.");
    }

    /** Makes a balance card for a number: its amount is taken off the maker's balance. */
    private static Reply balanceCardAdd(Req req) {
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        if (!str(user.get("pin")).equals(req.text("KEY_USERPIN"))) return Reply.fail("Invalid PIN.");
        String number = req.text("KEY_NUMBER").replaceAll("\\D", "");
        double amount = dbl(req.text("KEY_AMOUNT"));
        if (number.length() < 9) return Reply.fail("Enter a valid mobile number.");
        if (amount <= 0) return Reply.fail("Enter a valid amount.");
        if (!Store.charge(user, amount)) return Reply.fail("Insufficient balance.");
        String serial = String.valueOf(req.store().nextId("balance_card"));
        String pin;
        do {
            pin = Store.digits(12);
        } while (card(req, pin) != null);
        req.store().list("balance_cards").add(obj("create_by", str(user.get("username")), "recipient_ph", number.replaceFirst("^0", ""),
                "amount", money(amount), "cost", money(amount), "serial", serial, "pin", pin, "createdate", Store.now(),
                "useddate", "", "status", "Not Used", "used_by", ""));
        return Reply.done("Balance card " + serial + " of " + money(amount) + " for " + number + ", PIN " + pin + ".");
    }

    private static Map<String, Object> card(Req req, String pin) {
        return first(where(req.store().list("balance_cards"), "pin", pin));
    }

    /** Adds a balance card's amount to the balance, once: a transfer from the card's maker. */
    private static Reply balanceAdd(Req req) {
        Map<String, Object> user = req.user();
        if (user == null) return Reply.expired();
        Map<String, Object> card = card(req, req.text("KEY_CARDPIN"));
        if (card == null) return Reply.fail("Invalid card PIN.");
        if (!"Not Used".equals(card.get("status"))) return Reply.fail("This card was used on " + str(card.get("useddate")) + ".");
        double amount = dbl(card.get("amount"));
        user.put("balance", Store.round(dbl(user.get("balance")) + amount));
        String now = Store.now();
        card.put("status", "Used");
        card.put("useddate", now);
        card.put("used_by", str(user.get("username")));
        Map<String, Object> maker = req.store().user(str(card.get("create_by")));
        req.store().list("payments").add(obj("from", str(card.get("create_by")), "to", str(user.get("username")),
                "amount", money(amount), "from_after", maker == null ? "" : money(dbl(maker.get("balance"))),
                "to_after", money(dbl(user.get("balance"))), "time", now, "note", "Balance card " + str(card.get("serial")),
                "type", "Balance card transfer"));
        return Reply.done(money(amount) + " added to your balance from card " + str(card.get("serial")) + ".");
    }
}
