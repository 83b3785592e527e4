package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in's customer and shop records: add, load, save and delete. */
class CustShopActions {

    private static final String[] NOTES = {"wareouth", "refundouth", "custorderh", "shopsaleh"};

    static void register(StandIn s) {
        s.on("addcustomer", r -> save(r, "customer", "CUSTID", "CUSTNAME", "客户", null));
        s.on("getcustomer", r -> get(r, "customer", "CUSTID", "客户"));
        s.on("savecustomer", r -> save(r, "customer", "CUSTID", "CUSTNAME", "客户", one(r, "customer", "CUSTID")));
        s.on("delcustomer", r -> delete(r, "customer", "CUSTID", "客户"));
        s.on("addwarehouse", r -> save(r, "warehouse", "HOUSEID", "HOUSENAME", "店铺", null));
        s.on("getwarehouse", r -> get(r, "warehouse", "HOUSEID", "店铺"));
        s.on("savewarehouse", r -> save(r, "warehouse", "HOUSEID", "HOUSENAME", "店铺", one(r, "warehouse", "HOUSEID")));
        s.on("delwarehouse", r -> delete(r, "warehouse", "HOUSEID", "店铺"));
    }

    /** The account's row whose id is the request's field of that name; null when none. */
    private static Map<String, String> one(Req r, String table, String id) {
        List<Map<String, String>> rows = Db.where(r.rows(table), x -> r.str(id.toLowerCase()).equals(x.get(id)));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static Object get(Req r, String table, String id, String what) {
        Map<String, String> row = one(r, table, id);
        return row == null ? Req.refuse(what + "不存在") : row;
    }

    /**
     * Adds a row (row null) or changes the given one from the request's fields named like its
     * columns; a new shop becomes usable by the employee who adds it.
     */
    private static Object save(Req r, String table, String id, String nameColumn, String what, Map<String, String> row) {
        String name = r.str(nameColumn.toLowerCase()).trim();
        if (name.isEmpty()) {
            return Req.refuse(what + "名称不能为空");
        }
        for (Map<String, String> other : r.rows(table)) {
            if (other != row && name.equals(other.get(nameColumn))) {
                return Req.refuse(what + "名称已存在");
            }
        }
        boolean add = row == null;
        if (add) {
            row = new LinkedHashMap<>();
            for (String c : r.db.table(table).get(0).keySet()) {
                row.put(c, "");
            }
            row.putAll(Map.of("ACCID", r.accid(), "NOUSED", "0"));
            if (table.equals("customer")) {
                row.putAll(Map.of("PRICETYPE", "1", "DISCOUNT", "1.00"));
            }
        }
        for (String c : row.keySet()) {
            if (r.p.has(c.toLowerCase()) && !c.equals(id) && !c.equals("ACCID")) {
                row.put(c, r.str(c.toLowerCase()).trim());
            }
        }
        if (!add) {
            return Req.ok(row.get(id));
        }
        String newId = r.db.insert(table, id, row);
        if (table.equals("warehouse")) {
            r.db.table("employehouse").add(new LinkedHashMap<>(Map.of("EPID", r.employee.get("EPID"), "HOUSEID", newId)));
        }
        return Req.ok(newId);
    }

    /** Deletes a row that no note refers to, with the shop's employee links. */
    private static Object delete(Req r, String table, String id, String what) {
        Map<String, String> row = one(r, table, id);
        if (row == null) {
            return Req.refuse(what + "不存在");
        }
        for (String note : NOTES) {
            if (!Db.where(r.rows(note), n -> row.get(id).equals(n.get(id))).isEmpty()) {
                return Req.refuse("该" + what + "已有单据,不能删除");
            }
        }
        r.db.table(table).remove(row);
        r.db.table("employehouse").removeIf(e -> table.equals("warehouse") && row.get(id).equals(e.get("HOUSEID")));
        return Req.ok("");
    }
}
