package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in's stock query: opening stock less what submitted notes took out, plus what returns brought back. */
class StockActions {

    static void register(StandIn s) {
        s.on("warestocklist", StockActions::stock);
    }

    static Object stock(Req r) {
        Map<String, BigDecimal> stock = new LinkedHashMap<>();
        for (Map<String, String> o : r.rows("warestock")) {
            stock.merge(key(o.get("HOUSEID"), o), Db.dec(o.get("AMOUNT")), BigDecimal::add);
        }
        move(r, stock, "wareouth", "wareoutm", -1);
        move(r, stock, "shopsaleh", "shopsalem", -1);
        move(r, stock, "refundouth", "refundoutm", 1);
        List<Map<String, String>> rows = new ArrayList<>();
        String brands = r.str("brandidlist"), houses = r.str("houseidlist");
        for (Map.Entry<String, BigDecimal> e : stock.entrySet()) {
            String[] k = e.getKey().split("\\|");
            Map<String, String> ware = r.db.find("ware", "WAREID", k[1]);
            if ((brands.isEmpty() || brands.contains("^" + ware.get("BRANDID") + "^"))
                    && (houses.isEmpty() || houses.contains("^" + k[0] + "^"))) {
                rows.add(new LinkedHashMap<>(Map.of("HOUSEID", k[0], "WARENO", ware.get("WARENO"),
                        "WARENAME", ware.get("WARENAME"), "COLORNAME", r.db.find("color", "COLORID", k[2]).get("COLORNAME"),
                        "SIZENAME", r.db.find("size", "SIZEID", k[3]).get("SIZENAME"), "AMOUNT", e.getValue().toPlainString())));
            }
        }
        rows = r.find(r.db.join(rows, "warehouse", "HOUSEID", "HOUSENAME"), "WARENO", "WARENAME");
        Map<String, Object> reply = r.page(rows, Comparator.comparing((Map<String, String> x) -> x.get("WARENO"))
                .thenComparing(x -> x.get("HOUSEID")));
        reply.put("totalamount", Req.sum(rows, "AMOUNT").intValue());
        return reply;
    }

    /** Adds the lines of the submitted notes of a family to the stock, with the given sign. */
    private static void move(Req r, Map<String, BigDecimal> stock, String header, String lines, int sign) {
        for (Map<String, String> note : Db.where(r.rows(header), n -> "1".equals(n.get("STATETAG")))) {
            for (Map<String, String> line : Db.where(r.db.table(lines), l -> note.get("NOTENO").equals(l.get("NOTENO")))) {
                stock.merge(key(note.get("HOUSEID"), line), Db.dec(line.get("AMOUNT")).multiply(BigDecimal.valueOf(sign)), BigDecimal::add);
            }
        }
    }

    private static String key(String house, Map<String, String> row) {
        return house + "|" + row.get("WAREID") + "|" + row.get("COLORID") + "|" + row.get("SIZEID");
    }
}
