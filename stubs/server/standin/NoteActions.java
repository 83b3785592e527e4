package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's note screens, one family of header and line tables at a time (wholesale notes,
 * returns): create with lines, load the lines, save, submit, revoke, delete; and a note's costs.
 */
class NoteActions {

    private static final Map<String, String> NAMES = Map.of("CUSTID", "客户", "HOUSEID", "店铺");
    private static final String WHOLESALE = "ID ACCID NOTENO NOTEDATE HOUSEID CUSTID HANDNO OPERANT EPID STATETAG FHTAG CLEARTAG REMARK TOTALAMT TOTALCURR";
    /** Each family's header columns. */
    private static final Map<String, String> COLUMNS = Map.of("wareouth", WHOLESALE, "refundouth", WHOLESALE,
            "custorderh", "ID ACCID NOTENO NOTEDATE HOUSEID CUSTID OPERANT EPID STATETAG OVERBJ REMARK TOTALAMT TOTALCURR",
            "shopsaleh", "ID ACCID NOTENO NOTEDATE HOUSEID GUESTID VCPID OPERANT EPID STATETAG REMARK TOTALAMT TOTALCURR");

    static void register(StandIn s) {
        family(s, "wareouth", "wareoutm", "XS", "CUSTID", "HOUSEID");
        family(s, "refundouth", "refundoutm", "XT", "CUSTID", "HOUSEID");
        family(s, "custorderh", "custorderm", "DD", "CUSTID", "HOUSEID");
        s.on("completecustorderh", r -> order(r, "OVERBJ", "1", "只能完成已提交的订单"));
        s.on("revokecustorderh", r -> order(r, "STATETAG", "0", "只能撤销已提交未完成的订单"));
        s.on("buyerwareretinmlist", r -> lines(r, "buyerwareretin", "buyerwareretinm"));
        s.on("listwareoutcost", NoteActions::costs);
        s.on("savewareoutcost", NoteActions::saveCosts);
    }

    /**
     * The actions of a family: add&lt;h&gt;, &lt;h&gt;mlist, save&lt;h&gt;, commit&lt;h&gt;, revoke&lt;h&gt;,
     * del&lt;h&gt;; header columns are the required fields each note takes from its request.
     */
    static void family(StandIn s, String h, String m, String prefix, String... header) {
        s.on("add" + h, r -> create(r, h, m, prefix, header));
        s.on(h + "mlist", r -> lines(r, h, m));
        s.on("save" + h, r -> {
            Map<String, String> note = note(r, h);
            return note == null || !"0".equals(note.get("STATETAG")) ? Req.refuse("已提交的单据不能修改") : write(r, note, m, header);
        });
        s.on("commit" + h, r -> state(r, h, "0", "1", "只能提交未提交的单据"));
        s.on("revoke" + h, r -> state(r, h, "1", "0", "只能撤销已提交的单据"));
        s.on("del" + h, r -> {
            Map<String, String> note = note(r, h);
            if (note == null || !"0".equals(note.get("STATETAG"))) {
                return Req.refuse("只能删除未提交的单据");
            }
            String noteno = note.get("NOTENO");
            r.db.table(h).remove(note);
            r.db.table(m).removeIf(l -> noteno.equals(l.get("NOTENO")) && r.accid().equals(l.get("ACCID")));
            r.db.table("notecost").removeIf(c -> noteno.equals(c.get("NOTENO")) && r.accid().equals(c.get("ACCID")));
            return Req.ok(note.get("ID"));
        });
    }

    /** Today's next number of the family: prefix + yyMMdd + 3 digits, one above the highest. */
    static String nextNoteno(Req r, String h, String prefix) {
        String day = prefix + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd"));
        int last = r.rows(h).stream().filter(n -> n.get("NOTENO").startsWith(day))
                .mapToInt(n -> Integer.parseInt(n.get("NOTENO").substring(day.length()))).max().orElse(0);
        return day + String.format("%03d", last + 1);
    }

    /** A new open note numbered prefix + yyMMdd + 3 digits; a loaded dealer note (buynoteno) is marked loaded. */
    static Map<String, Object> create(Req r, String h, String m, String prefix, String[] header) {
        Map<String, String> note = new LinkedHashMap<>();
        for (String k : COLUMNS.get(h).split(" ")) {
            note.put(k, k.endsWith("TAG") || k.endsWith("BJ") ? "0" : "");
        }
        note.putAll(Map.of("ACCID", r.accid(), "NOTEDATE", LocalDate.now().toString(), "OPERANT", r.employee.get("EPNAME"),
                "EPID", r.employee.get("EPID"), "NOTENO", nextNoteno(r, h, prefix)));
        Map<String, Object> reply = write(r, note, m, header);
        if (reply.get("result").equals(1)) {
            reply.put("msg", r.db.insert(h, "ID", note));
            reply.put("noteno", note.get("NOTENO"));
            reply.put("notedate", note.get("NOTEDATE"));
            Map<String, String> dealer = r.db.find("buyerwareretin", "NOTENO", r.str("buynoteno"));
            if (dealer != null && r.accid().equals(dealer.get("ACCID")) && r.str("buyaccid").equals(dealer.get("BUYACCID"))) {
                dealer.put("LOADED", "1");
            }
        }
        return reply;
    }

    /** Takes the header fields and replaces the note's lines by the request's linelist, totals recomputed. */
    static Map<String, Object> write(Req r, Map<String, String> note, String m, String[] header) {
        for (String c : header) {
            if (r.str(c.toLowerCase()).isEmpty()) {
                return Req.refuse("请选择" + NAMES.get(c));
            }
            note.put(c, r.str(c.toLowerCase()));
        }
        if (r.array("linelist").size() == 0) {
            return Req.refuse("请添加商品");
        }
        String noteno = note.get("NOTENO");
        r.db.table(m).removeIf(l -> noteno.equals(l.get("NOTENO")) && r.accid().equals(l.get("ACCID")));
        int amount = 0;
        BigDecimal curr = BigDecimal.ZERO;
        for (JsonElement e : r.array("linelist")) {
            JsonObject o = e.getAsJsonObject();
            Map<String, String> line = new LinkedHashMap<>(Map.of("ACCID", r.accid(), "NOTENO", noteno));
            for (String c : new String[] {"WAREID", "COLORID", "SIZEID", "AMOUNT", "PRICE0", "DISCOUNT", "PRICE"}) {
                line.put(c, o.has(c.toLowerCase()) ? o.get(c.toLowerCase()).getAsString() : "");
            }
            BigDecimal lineCurr = Db.dec(line.get("PRICE")).multiply(Db.dec(line.get("AMOUNT"))).setScale(2, RoundingMode.HALF_UP);
            line.put("CURR", lineCurr.toPlainString());
            amount += Db.dec(line.get("AMOUNT")).intValue();
            curr = curr.add(lineCurr);
            r.db.insert(m, "ID", line);
        }
        note.put("TOTALAMT", String.valueOf(amount));
        note.put("TOTALCURR", curr.toPlainString());
        return Req.ok(note.get("ID"));
    }

    static Map<String, String> note(Req r, String h) {
        List<Map<String, String>> notes = Db.where(r.rows(h), n -> n.get("NOTENO").equals(r.str("noteno")));
        return notes.isEmpty() ? null : notes.get(0);
    }

    /** Moves the note's state from one value to another, refusing a note in any other state. */
    static Map<String, Object> state(Req r, String h, String from, String to, String msg) {
        Map<String, String> note = note(r, h);
        if (note == null || !from.equals(note.get("STATETAG"))) {
            return Req.refuse(msg);
        }
        note.put("STATETAG", to);
        return Req.ok(note.get("ID"));
    }

    /** Completes or revokes a submitted customer order that is not completed. */
    static Object order(Req r, String column, String to, String msg) {
        Map<String, String> note = note(r, "custorderh");
        if (note == null || !"1".equals(note.get("STATETAG")) || !"0".equals(note.get("OVERBJ"))) {
            return Req.refuse(msg);
        }
        note.put(column, to);
        return Req.ok(note.get("ID"));
    }

    /** The note's lines with the ware's, colour's and size's names; "note" is its header with customer and shop. */
    static Map<String, Object> lines(Req r, String h, String m) {
        Map<String, String> note = note(r, h);
        if (note == null) {
            return Req.refuse("单据不存在");
        }
        List<Map<String, String>> rows = r.db.join(r.equal(r.rows(m), "noteno", "NOTENO"), "ware", "WAREID", "WARENO", "WARENAME");
        rows = r.db.join(r.db.join(rows, "color", "COLORID", "COLORNAME"), "size", "SIZEID", "SIZENAME");
        Map<String, Object> reply = r.page(rows, null);
        reply.put("note", r.db.join(r.db.join(List.of(note), "customer", "CUSTID", "CUSTNAME", "PRICETYPE", "DISCOUNT"),
                "warehouse", "HOUSEID", "HOUSENAME").get(0));
        return reply;
    }

    /** The account's cost items with the note's amounts ("0" when none); all 0: only those the note has. */
    static Object costs(Req r) {
        List<Map<String, String>> mine = r.equal(r.rows("notecost"), "noteno", "NOTENO");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> c : r.rows("chargeitem")) {
            List<Map<String, String>> cost = Db.where(mine, x -> x.get("CGID").equals(c.get("CGID")));
            rows.add(new LinkedHashMap<>(Map.of("CGID", c.get("CGID"), "CGNAME", c.get("CGNAME"),
                    "CURR", cost.isEmpty() ? "0" : cost.get(0).get("CURR"))));
        }
        Map<String, Object> reply = r.page(r.num("all", 1) == 1 ? rows : Db.where(rows, c -> !"0".equals(c.get("CURR"))), null);
        reply.put("totalcurr", Req.sum(mine, "CURR").setScale(2, RoundingMode.HALF_UP).toPlainString());
        return reply;
    }

    /** Replaces the note's cost lines by costlist. */
    static Object saveCosts(Req r) {
        String noteno = r.str("noteno");
        r.db.table("notecost").removeIf(c -> noteno.equals(c.get("NOTENO")) && r.accid().equals(c.get("ACCID")));
        for (JsonElement e : r.array("costlist")) {
            JsonObject o = e.getAsJsonObject();
            r.db.table("notecost").add(new LinkedHashMap<>(Map.of("ACCID", r.accid(), "NOTENO", noteno,
                    "CGID", o.get("cgid").getAsString(), "CURR", Db.dec(o.get("curr").getAsString()).toPlainString())));
        }
        return Req.ok("");
    }
}
