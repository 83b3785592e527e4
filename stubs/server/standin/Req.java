package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One request to the stand-in: its action, its fields, the logged-in employee, and reply helpers. */
public class Req {

    public final StandIn server;
    public final Db db;
    public final Headers headers;
    public final Map<String, String> form;
    public String action;
    /** The request's fields: the decrypted JSON, or the plain form of the KDB and version calls. */
    public JsonObject p;
    /** The employee whose sign came with the request; null without a login. */
    public Map<String, String> employee;

    Req(StandIn server, Headers headers, Map<String, String> form) {
        this.server = server;
        this.db = server.db;
        this.headers = headers;
        this.form = form;
    }

    public String header(String name) {
        String v = headers.getFirst(name);
        return v == null ? "" : v;
    }

    /** A field as text, "" when absent or null. */
    public String str(String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public int num(String key, int def) {
        String v = str(key);
        return v.isEmpty() ? def : new BigDecimal(v).intValue();
    }

    public JsonArray array(String key) {
        JsonElement e = p.get(key);
        if (e == null || e.isJsonNull()) {
            return new JsonArray();
        }
        return e.isJsonArray() ? e.getAsJsonArray() : com.google.gson.JsonParser.parseString(e.getAsString()).getAsJsonArray();
    }

    public String accid() {
        return employee == null ? str("accid") : employee.get("ACCID");
    }

    /** The account's rows of a table. */
    public List<Map<String, String>> rows(String table) {
        return Db.where(db.table(table), r -> accid().equals(r.get("ACCID")));
    }

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    public static Map<String, Object> ok(String msg) {
        return map("result", 1, "msg", msg);
    }

    public static Map<String, Object> refuse(String msg) {
        return map("result", 0, "msg", msg);
    }

    /** Keeps the rows whose given columns contain the request's findbox (all rows without one). */
    public List<Map<String, String>> find(List<Map<String, String>> rows, String... columns) {
        String box = str("findbox").trim().toUpperCase();
        if (box.isEmpty()) {
            return rows;
        }
        return Db.where(rows, r -> {
            for (String c : columns) {
                if (r.getOrDefault(c, "").toUpperCase().contains(box)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Keeps the rows whose date column lies within mindate..maxdate (either may be absent). */
    public List<Map<String, String>> dates(List<Map<String, String>> rows, String column) {
        String min = str("mindate"), max = str("maxdate");
        return Db.where(rows, r -> {
            String d = r.getOrDefault(column, "");
            d = d.length() > 10 ? d.substring(0, 10) : d;
            return (min.isEmpty() || d.compareTo(min) >= 0) && (max.isEmpty() || d.compareTo(max) <= 0);
        });
    }

    /** Keeps the rows whose column equals the request's field of that name, when the field is given. */
    public List<Map<String, String>> equal(List<Map<String, String>> rows, String field, String column) {
        String v = str(field);
        return v.isEmpty() ? rows : Db.where(rows, r -> v.equals(r.get(column)));
    }

    /**
     * Keeps the rows that match every request field named like one of their columns (a filter
     * screen's pairs): ids, flags and states exactly, text by containment; 2 in STATETAG or NOUSED
     * means all.
     */
    public List<Map<String, String>> fields(List<Map<String, String>> rows) {
        for (String key : p.keySet()) {
            String col = key.toUpperCase(), v = str(key).trim();
            if (v.isEmpty() || rows.isEmpty() || !rows.get(0).containsKey(col)
                    || (v.equals("2") && (col.equals("STATETAG") || col.equals("NOUSED")))) {
                continue;
            }
            boolean exact = col.endsWith("ID") || col.endsWith("TAG") || col.endsWith("BJ") || col.equals("NOUSED");
            rows = Db.where(rows, r -> exact ? v.equals(r.get(col)) : r.get(col).toUpperCase().contains(v.toUpperCase()));
        }
        return rows;
    }

    /**
     * The list reply every list action gives: sorted by the request's sort/order when given, else by
     * the given order; the 1-based page of page/rows; total counts the whole filtered set.
     */
    public Map<String, Object> page(List<Map<String, String>> rows, Comparator<Map<String, String>> order) {
        List<Map<String, String>> sorted = new ArrayList<>(rows);
        String sort = str("sort").toUpperCase();
        if (!sort.isEmpty()) {
            Comparator<Map<String, String>> by = Comparator.comparing(r -> Db.sortKey(r.getOrDefault(sort, "")));
            order = "desc".equalsIgnoreCase(str("order")) ? by.reversed() : by;
        }
        if (order != null) {
            sorted.sort(order);
        }
        int size = num("rows", Integer.MAX_VALUE);
        int page = Math.max(1, num("page", 1));
        long from = (long) (page - 1) * size;
        List<Map<String, String>> out = new ArrayList<>();
        for (long i = from; i < sorted.size() && i < from + size; i++) {
            out.add(new LinkedHashMap<>(sorted.get((int) i)));
        }
        return map("total", sorted.size(), "rows", out);
    }

    public static BigDecimal sum(List<Map<String, String>> rows, String column) {
        BigDecimal s = BigDecimal.ZERO;
        for (Map<String, String> r : rows) {
            s = s.add(Db.dec(r.get(column)));
        }
        return s;
    }
}
