package standin;

import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The stand-in's data: named tables of rows whose keys are the upper-case column names the app
 * reads and whose values are all text. Loaded from data.json at start, then kept in memory only.
 */
public class Db {

    private final Map<String, List<Map<String, String>>> tables;

    private Db(Map<String, List<Map<String, String>>> tables) {
        this.tables = tables;
    }

    static Db load() {
        try (Reader in = new InputStreamReader(Db.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            Map<String, List<Map<String, String>>> t = StandIn.GSON.fromJson(in,
                    new TypeToken<LinkedHashMap<String, List<LinkedHashMap<String, String>>>>() { }.getType());
            return new Db(t);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in data.json", e);
        }
    }

    public List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public Map<String, String> find(String table, String column, String value) {
        for (Map<String, String> r : table(table)) {
            if (value != null && value.equals(r.get(column))) {
                return r;
            }
        }
        return null;
    }

    /** Copies of the rows, each given the named columns of the row of another table it refers to by key ("" when none). */
    public List<Map<String, String>> join(List<Map<String, String>> rows, String table, String key, String... columns) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) {
            Map<String, String> copy = new LinkedHashMap<>(r);
            Map<String, String> other = find(table, key, r.get(key));
            for (String c : columns) {
                copy.put(c, other == null ? "" : other.get(c));
            }
            out.add(copy);
        }
        return out;
    }

    /** Adds a row, giving it the next numeric id in the id column; returns the new id. */
    public String insert(String table, String idColumn, Map<String, String> row) {
        long max = 0;
        for (Map<String, String> r : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(r.get(idColumn)));
            } catch (NumberFormatException ignored) {
                // ids that are not numbers take no part in the numbering
            }
        }
        String id = String.valueOf(max + 1);
        row.put(idColumn, id);
        table(table).add(row);
        return id;
    }

    public static List<Map<String, String>> where(List<Map<String, String>> rows, Predicate<Map<String, String>> test) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) {
            if (test.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    public static BigDecimal dec(String v) {
        try {
            return v == null || v.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(v.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Sorts numbers by value and other text as text. */
    static String sortKey(String v) {
        return v.matches("-?\\d+(\\.\\d+)?") ? String.format("%020.4f", Double.parseDouble(v) + 1e15) : v;
    }
}
