package standin;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The stand-in's actions of the pickers (help screens) and of the add screens they open. */
class HelpActions {

    static void register(StandIn s) {
        s.on("brandhelplist", r -> list(r, "brand", "BRANDID", "BRANDNAME"));
        s.on("colorlist", r -> list(r, "color", "COLORNAME", "COLORNO"));
        s.on("warecolorexistslist", HelpActions::wareColors);
        s.on("sizecodelist", r -> list(r, "size", "SIZENAME", "SIZENO"));
        s.on("waresizecodelist", HelpActions::wareSizes);
        s.on("sizegrouplist", r -> r.page(r.rows("size").stream().map(z -> z.get("GROUPNO")).distinct().sorted()
                .map(g -> (Map<String, String>) new LinkedHashMap<>(Map.of("GROUPNO", g))).collect(Collectors.toList()), null));
        s.on("warehousehelplist", HelpActions::houses);
        s.on("warecodelisthelp", HelpActions::wares);
        s.on("providelisthelp", HelpActions::suppliers);
        s.on("departmenthelplist", r -> list(r, "department", "DPTID", "DPTNAME"));
        s.on("guesttypelist", r -> list(r, "guesttype", "VTID", "VTNAME"));
        s.on("listvipcoupon", HelpActions::coupons);
        s.on("addbrand", r -> add(r, "brand", "BRANDID", "BRANDNAME", "ALLUSER"));
        s.on("addcolor", HelpActions::addColor);
        s.on("addwarecolor", HelpActions::addWareColors);
        s.on("addsizecode", r -> add(r, "size", "SIZEID", "SIZENAME", "GROUPNO", "SIZENO"));
        s.on("addprovide", r -> add(r, "provide", "PROVID", "PROVNAME", "PRICETYPE", "DISCOUNT"));
        s.on("adddepartment", r -> add(r, "department", "DPTID", "DPTNAME"));
        s.on("addguesttype", r -> add(r, "guesttype", "VTID", "VTNAME", "DISCOUNT", "CENTRATE"));
    }

    /** The account's rows of the table (those of the noused sent), matched by findbox on the columns. */
    static Object list(Req r, String table, String... columns) {
        return r.page(r.find(r.equal(r.rows(table), "noused", "NOUSED"), columns), null);
    }

    /** Gives every row of a list reply the columns it lacks, as "". */
    @SuppressWarnings("unchecked")
    static Map<String, Object> fill(Map<String, Object> reply, String... columns) {
        for (Map<String, String> row : (List<Map<String, String>>) reply.get("rows")) {
            for (String c : columns) {
                row.putIfAbsent(c, "");
            }
        }
        return reply;
    }

    /** The colours attached to the ware. */
    static Object wareColors(Req r) {
        List<Map<String, String>> links = Db.where(r.rows("warecolor"), l -> r.str("wareid").equals(l.get("WAREID")));
        return r.page(r.find(r.db.join(links, "color", "COLORID", "COLORNAME", "COLORNO"), "COLORNAME", "COLORNO"), null);
    }

    /** The shops, matched by housename (HouseHelpActivity) or findbox (HouseHelpMultiChoiceActivity). */
    static Object houses(Req r) {
        List<Map<String, String>> rows = Db.where(r.rows("warehouse"), h -> h.get("HOUSENAME").contains(r.str("housename")));
        return fill(r.page(r.find(rows, "HOUSEID", "HOUSENAME"), null), "PRICETYPE1", "TWOBARIMAGE");
    }

    /** The wares (of the supplier provid, when sent) with their brand's name. */
    static Object wares(Req r) {
        List<Map<String, String>> rows = r.db.join(r.equal(r.rows("ware"), "provid", "PROVID"), "brand", "BRANDID", "BRANDNAME");
        return fill(r.page(r.find(rows, "WARENO", "WARENAME"), null), "TYPENAME", "IMAGENAME0", "ENTERSALE", "SALE4", "SALE5");
    }

    /** The suppliers in use, or all of them with showall 1. */
    static Object suppliers(Req r) {
        List<Map<String, String>> rows = Db.where(r.rows("provide"), p -> r.num("showall", 0) == 1 || "0".equals(p.get("NOUSED")));
        return r.page(r.find(rows, "PROVID", "PROVNAME"), null);
    }

    /** The sizes of the ware's size group. */
    static Object wareSizes(Req r) {
        Map<String, String> ware = r.db.find("ware", "WAREID", r.str("wareid"));
        String group = ware == null ? "" : ware.get("GROUPNO");
        return r.page(r.find(Db.where(r.rows("size"), z -> group.equals(z.get("GROUPNO"))), "SIZENAME", "SIZENO"), null);
    }

    /** The member's unused coupons whose minimum spend (XFCURR) the amount xfcurr reaches. */
    static Object coupons(Req r) {
        BigDecimal spend = Db.dec(r.str("xfcurr"));
        return r.page(r.find(Db.where(r.rows("vipcoupon"), c -> r.str("guestid").equals(c.get("GUESTID"))
                && "0".equals(c.get("USED")) && Db.dec(c.get("XFCURR")).compareTo(spend) <= 0), "REMARK"), null);
    }

    /**
     * Adds a row to the account's table, refusing an empty or taken name (the first column); each
     * column takes the request field of its lower-case name.
     */
    static Map<String, Object> add(Req r, String table, String id, String... columns) {
        String name = r.str(columns[0].toLowerCase()).trim();
        if (name.isEmpty()) {
            return Req.refuse("名称不能为空");
        }
        if (!Db.where(r.rows(table), x -> name.equals(x.get(columns[0]))).isEmpty()) {
            return Req.refuse(name + "已存在");
        }
        Map<String, String> row = new LinkedHashMap<>();
        row.put("ACCID", r.accid());
        for (String c : columns) {
            row.put(c, r.str(c.toLowerCase()).trim());
        }
        row.put("NOUSED", "0");
        return Req.ok(r.db.insert(table, id, row));
    }

    /** Adds a colour; with a wareid also attaches it to that ware. */
    static Object addColor(Req r) {
        Map<String, Object> reply = add(r, "color", "COLORID", "COLORNAME", "COLORNO");
        if (reply.get("result").equals(1) && !r.str("wareid").isEmpty()) {
            attach(r, r.str("wareid"), (String) reply.get("msg"));
        }
        return reply;
    }

    /** Attaches the colours colorid ("^id^id^") to the ware wareid. */
    static Object addWareColors(Req r) {
        String ware = r.str("wareid");
        if (r.db.find("ware", "WAREID", ware) == null) {
            return Req.refuse("请先选择商品");
        }
        if (r.str("colorid").replace("^", "").isEmpty()) {
            return Req.refuse("请选择颜色");
        }
        for (String color : r.str("colorid").split("\\^")) {
            if (!color.isEmpty()) {
                attach(r, ware, color);
            }
        }
        return Req.ok("");
    }

    static void attach(Req r, String ware, String color) {
        List<Map<String, String>> links = Db.where(r.rows("warecolor"), l -> ware.equals(l.get("WAREID")));
        if (Db.where(links, l -> color.equals(l.get("COLORID"))).isEmpty()) {
            Map<String, String> link = new LinkedHashMap<>();
            link.put("ACCID", r.accid());
            link.put("WAREID", ware);
            link.put("COLORID", color);
            r.db.table("warecolor").add(link);
        }
    }
}
