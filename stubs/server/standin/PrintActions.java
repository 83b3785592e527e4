package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's printing: a note type's print settings per shop (getprintcs, saveprintcs), a note's
 * lines grouped for the receipt (loadprintnoteno) and its payments and the customer's balance.
 */
class PrintActions {

    /** The header table of each note type; a header table "xxxh" has its lines in "xxxm". */
    static final Map<String, String> NOTES = Map.of("1302", "wareouth", "1303", "refundouth", "1301", "custorderh", "1201", "shopsaleh");

    static void register(StandIn s) {
        s.on("getprintcs", PrintActions::settings);
        s.on("saveprintcs", PrintActions::saveSettings);
        s.on("loadprintnoteno", PrintActions::lines);
        s.on("getwaresalepay", r -> r.page(note(r, "shopsaleh") == null ? List.of()
                : r.equal(r.db.table("shopsalepay"), "noteno", "NOTENO"), null));
        s.on("getwareoutpaye", r -> balance(r, "wareouth", 1));
        s.on("getrefundoutpaye", r -> balance(r, "refundouth", -1));
    }

    private static Map<String, String> saved(Req r) {
        List<Map<String, String>> rows = Db.where(r.rows("printcs"),
                p -> p.get("PROGID").equals(r.str("progid")) && p.get("HOUSEID").equals(r.str("houseid")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The saved settings, else all zeros with the shop's name as header and its address and phone as footer. */
    static Object settings(Req r) {
        Map<String, String> p = saved(r), house = r.db.find("warehouse", "HOUSEID", r.str("houseid"));
        if (p != null) {
            return Req.map("result", 1, "XXX", p.get("XXX"), "PRTHEADER", p.get("PRTHEADER"), "PRTFOOTER", p.get("PRTFOOTER"));
        }
        return Req.map("result", 1, "XXX", "00000000000000000", "PRTHEADER", house == null ? "" : house.get("HOUSENAME"),
                "PRTFOOTER", house == null ? "" : house.get("ADDRESS") + " " + house.get("TEL"));
    }

    static Object saveSettings(Req r) {
        if (!r.str("xxx").matches("\\d{3,}") || !NOTES.containsKey(r.str("progid"))) {
            return Req.refuse("打印参数有误");
        }
        Map<String, String> p = saved(r);
        if (p == null) {
            p = new LinkedHashMap<>(Map.of("ACCID", r.accid(), "PROGID", r.str("progid"), "HOUSEID", r.str("houseid")));
            r.db.table("printcs").add(p);
        }
        p.put("XXX", r.str("xxx"));
        p.put("PRTHEADER", r.str("prtheader"));
        p.put("PRTFOOTER", r.str("prtfooter"));
        return Req.ok("");
    }

    /** The account's note of that number in the header table, or null. */
    static Map<String, String> note(Req r, String header) {
        List<Map<String, String>> n = r.equal(r.rows(header), "noteno", "NOTENO");
        return n.isEmpty() || r.str("noteno").isEmpty() ? null : n.get(0);
    }

    /**
     * The note's lines grouped by ware, colour and size (hzfs 0), ware and colour (1) or ware (2),
     * quantities and money summed, the price their quotient; in line order, paged.
     */
    static Object lines(Req r) {
        int hzfs = r.num("hzfs", 0);
        Map<String, Map<String, String>> groups = new LinkedHashMap<>();
        String h = NOTES.values().stream().filter(t -> note(r, t) != null).findFirst().orElse("wareouth");
        List<Map<String, String>> rows = r.db.join(r.equal(r.rows(h.replaceAll("h$", "m")), "noteno", "NOTENO"),
                "ware", "WAREID", "WARENO", "WARENAME");
        for (Map<String, String> l : r.db.join(r.db.join(rows, "color", "COLORID", "COLORNAME"), "size", "SIZEID", "SIZENAME")) {
            if (hzfs > 0) {
                l.put("SIZENAME", "");
            }
            if (hzfs > 1) {
                l.put("COLORNAME", "");
            }
            Map<String, String> g = groups.putIfAbsent(l.get("WAREID") + "|" + l.get("COLORNAME") + "|" + l.get("SIZENAME"), l);
            if (g != null) {
                g.put("AMOUNT", Db.dec(g.get("AMOUNT")).add(Db.dec(l.get("AMOUNT"))).toPlainString());
                g.put("CURR", Db.dec(g.get("CURR")).add(Db.dec(l.get("CURR"))).toPlainString());
            }
        }
        for (Map<String, String> g : groups.values()) {
            BigDecimal amount = Db.dec(g.get("AMOUNT"));
            if (amount.signum() != 0) {
                g.put("PRICE", Db.dec(g.get("CURR")).divide(amount, 2, RoundingMode.HALF_UP).toPlainString());
            }
        }
        return r.page(new ArrayList<>(groups.values()), null);
    }

    /**
     * A wholesale note's or return's totals and the customer's balance before and after it: what the
     * customer's submitted, unsettled notes dated before it come to (returns count against), plus
     * this note's unsettled money (QKCURR) with its sign; a settled note counts as paid (CHECKCURR).
     */
    static Object balance(Req r, String header, int sign) {
        Map<String, String> note = note(r, header);
        if (note == null) {
            return Req.refuse("单据不存在");
        }
        String key = note.get("NOTEDATE") + note.get("NOTENO");
        BigDecimal before = BigDecimal.ZERO;
        for (String h : new String[] {"wareouth", "refundouth"}) {
            for (Map<String, String> n : r.rows(h)) {
                if (n.get("CUSTID").equals(note.get("CUSTID")) && "1".equals(n.get("STATETAG")) && !"1".equals(n.get("CLEARTAG"))
                        && (n.get("NOTEDATE") + n.get("NOTENO")).compareTo(key) < 0) {
                    before = h.equals("wareouth") ? before.add(Db.dec(n.get("TOTALCURR"))) : before.subtract(Db.dec(n.get("TOTALCURR")));
                }
            }
        }
        BigDecimal total = Db.dec(note.get("TOTALCURR")), owed = "1".equals(note.get("CLEARTAG")) ? BigDecimal.ZERO : total;
        return Req.map("result", 1, "TOTALCURR", total.toPlainString(), "TOTALAMT", note.get("TOTALAMT"),
                "BALCURR0", before.toPlainString(), "BALCURR", before.add(owed.multiply(BigDecimal.valueOf(sign))).toPlainString(),
                "QKCURR", owed.toPlainString(), "FREECURR", "0", "CHECKCURR", total.subtract(owed).toPlainString(), "PAYLIST", List.of());
    }
}
