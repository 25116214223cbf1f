package stubserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in recharge server (see StubServer): its in-memory state, the parsed seed data
 * (stubs/server-data.json) with every change made since, and the helpers the endpoints share.
 * Users carry their own rate rows; a user without them gets a copy of "default_rates".
 */
@SuppressWarnings("unchecked")
public final class Store {

    private static final SecureRandom RANDOM = new SecureRandom();
    final Map<String, Object> root;

    Store(Object seed) {
        root = (Map<String, Object>) seed;
        for (Map<String, Object> user : list("users")) {
            if (!user.containsKey("rates")) {
                List<Object> rates = new ArrayList<>();
                for (Map<String, Object> row : list("default_rates")) {
                    rates.add(new LinkedHashMap<>(row));
                }
                user.put("rates", rates);
            }
        }
    }

    /** A top-level list of the data, created empty when missing. */
    public List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) root.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** A top-level object of the data, created empty when missing. */
    public Map<String, Object> map(String name) {
        return (Map<String, Object>) root.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** A list held by a row, created empty when missing. */
    public static List<Map<String, Object>> list(Map<String, Object> row, String name) {
        return (List<Map<String, Object>>) row.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public Map<String, Object> user(String username) {
        if (username == null) return null;
        for (Map<String, Object> user : list("users")) {
            if (username.equalsIgnoreCase(str(user.get("username")))) return user;
        }
        return null;
    }

    public Map<String, Object> userById(long id) {
        for (Map<String, Object> user : list("users")) {
            if (num(user.get("id")) == id) return user;
        }
        return null;
    }

    public Map<String, Object> userByToken(String token) {
        if (token == null || token.isEmpty() || token.equals("null")) return null;
        for (Map<String, Object> user : list("users")) {
            if (token.equals(user.get("token"))) return user;
        }
        return null;
    }

    /** The service row of a service id (services.TYPE in the app). */
    public Map<String, Object> service(long type) {
        for (Map<String, Object> service : list("services")) {
            if (num(service.get("type")) == type) return service;
        }
        return null;
    }

    /** The next number of a counter kept in the data's "counters" object. */
    public long nextId(String counter) {
        Map<String, Object> counters = map("counters");
        long next = num(counters.getOrDefault(counter, 1000L)) + 1;
        counters.put(counter, next);
        return next;
    }

    /**
     * The user's rate row for a sale, as the app's rates table answers it: same service, the
     * mode or -1, the prefix, the country, the operator or -1; a specific mode and operator win.
     */
    public static Map<String, Object> rate(Map<String, Object> user, String service, String type,
                                           String prefix, String country, String operator) {
        Map<String, Object> best = null;
        for (Map<String, Object> row : list(user, "rates")) {
            if (!str(row.get("service_id")).equals(service)) continue;
            String rowType = str(row.get("type"));
            String rowOpt = str(row.get("r_opt"));
            if (!(rowType.equals(type) || rowType.equals("-1"))) continue;
            if (!str(row.get("prefix")).equals(prefix)) continue;
            if (country != null && !str(row.get("r_cnt")).equals(country)) continue;
            if (operator != null && !(rowOpt.equals(operator) || rowOpt.equals("-1"))) continue;
            if (best == null || rank(row) > rank(best)) best = row;
        }
        return best;
    }

    private static int rank(Map<String, Object> row) {
        return (str(row.get("type")).equals("-1") ? 0 : 2) + (str(row.get("r_opt")).equals("-1") ? 0 : 1);
    }

    /**
     * The price of an amount under a rate row: rate times amount, less the commission, plus the
     * charge (each a percentage clamped to its bounds, a bound of 0 leaving that side open), less
     * the discount.
     */
    public static double cost(Map<String, Object> rate, double amount, double discount) {
        double base = dbl(rate.get("rate")) * amount;
        double commission = base * dbl(rate.get("commision")) / 100.0;
        double minCommission = dbl(rate.get("min_commision")), maxCommission = dbl(rate.get("max_commision"));
        if (minCommission > 0 && commission < minCommission) commission = minCommission;
        if (maxCommission > 0 && commission > maxCommission) commission = maxCommission;
        double charge = base * dbl(rate.get("charge")) / 100.0;
        double minCharge = dbl(rate.get("min_charge")), maxCharge = dbl(rate.get("max_charge"));
        if (minCharge > 0 && charge < minCharge) charge = minCharge;
        if (maxCharge > 0 && charge > maxCharge) charge = maxCharge;
        return base - commission + charge - discount;
    }

    /** Takes a sale's cost off the user's balance; false when the balance is short. */
    public static boolean charge(Map<String, Object> user, double cost) {
        double balance = dbl(user.get("balance"));
        if (cost > balance) return false;
        user.put("balance", round(balance - cost));
        return true;
    }

    /** Appends a record to the user's history (its "cat" tells /history which list it is). */
    public Map<String, Object> record(Map<String, Object> user, Map<String, Object> row) {
        row.putIfAbsent("id", String.valueOf(nextId("history")));
        row.putIfAbsent("sender", str(user.get("username")));
        row.putIfAbsent("sender_name", str(user.get("fullname")));
        row.putIfAbsent("time", now());
        row.putIfAbsent("bal", money(dbl(user.get("balance"))));
        list(user, "history").add(row);
        return row;
    }

    /** Adds a line to the user's access log. */
    public void log(Map<String, Object> user, String ip, String event, String text) {
        list(user, "access_logs").add(obj("date", now(), "ip", ip, "event", event, "log", text));
    }

    /** Days from today until a yyyy-MM-dd date (negative when past). */
    public static long daysUntil(String date) {
        return ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date));
    }

    public static String daysFromToday(long days) {
        return LocalDate.now().plusDays(days).toString();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String today() {
        return LocalDate.now().toString();
    }

    /** A random string of digits. */
    public static String digits(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    /** A random string of letters and digits. */
    public static String token(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    /** A copy of a list, newest (last added) first: the order the server answers every list in. */
    public static <T> List<T> newestFirst(List<T> rows) {
        List<T> copy = new ArrayList<>(rows);
        Collections.reverse(copy);
        return copy;
    }

    /** The name of a service's mode (its service_modes row), or otherwise when it has none. */
    public String modeName(long service, String mode, String otherwise) {
        for (Map<String, Object> row : list("service_modes")) {
            if (num(row.get("srv_id")) == service && str(row.get("mode_id")).equals(mode)) return str(row.get("mode_name"));
        }
        return otherwise;
    }

    /**
     * The logo files the app asks for: a service's stored logo, and every service, country,
     * operator, provider and e-card title or name in lower case without spaces, with ".png".
     */
    public Set<String> logoNames() {
        Set<String> names = new HashSet<>();
        for (Map<String, Object> service : list("services")) {
            String logo = str(service.get("logo"));
            if (logo.length() >= 3) names.add(logo);
        }
        Map<String, Object> recharge = map("recharge"), sales = map("sales");
        addLogos(names, list("services"), "title");
        addLogos(names, list(recharge, "countries"), "name");
        for (Object operators : ((Map<String, Object>) recharge.getOrDefault("operators", obj())).values()) {
            addLogos(names, (List<Map<String, Object>>) operators, "name");
        }
        addLogos(names, list(sales, "card_countries"), "cname");
        addLogos(names, list(sales, "card_operators"), "oname");
        addLogos(names, list(sales, "bill_providers"), "operator");
        addLogos(names, list(sales, "ticket_providers"), "operator");
        addLogos(names, list(map("support"), "ecard_types"), "title");
        return names;
    }

    private static void addLogos(Set<String> names, List<Map<String, Object>> rows, String field) {
        for (Map<String, Object> row : rows) names.add(str(row.get(field)).toLowerCase(Locale.ROOT).replaceAll(" ", "") + ".png");
    }

    /** The text a payment's type holds for the filter P_TYPE: "1" transfer, "2" return, "3" refund, else any. */
    public static String paymentType(String filter) {
        return filter.equals("1") ? "transfer" : filter.equals("2") ? "return" : filter.equals("3") ? "Canceled" : "";
    }

    /** rows [limit - 20, limit) of a list: the paged lists' window for the count the app sends. */
    public static <T> List<T> window(List<T> rows, String limit) {
        long count = parse(limit, 20);
        int end = (int) Math.max(0, Math.min(rows.size(), count));
        int start = (int) Math.max(0, count - 20);
        return start >= end ? new ArrayList<>() : new ArrayList<>(rows.subList(start, end));
    }

    public static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public static String str(Object value) {
        return value == null ? "" : value instanceof Double && (Double) value == Math.rint((Double) value)
                ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
    }

    public static long num(Object value) {
        if (value instanceof Number) return ((Number) value).longValue();
        return parse(str(value), 0);
    }

    public static double dbl(Object value) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        try {
            return Double.parseDouble(str(value).replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long parse(String text, long otherwise) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    public static double round(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    /** Money as the app shows it: two decimals, no grouping. */
    public static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
