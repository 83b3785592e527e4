package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in's member actions: add, load, save and delete a member; its points and stored-value changes. */
class MemberActions {

    static void register(StandIn s) {
        s.on("addguestvip", r -> save(r, new LinkedHashMap<>(Map.of("ACCID", r.accid(), "BALCURR", "0.00", "BALCENT", "0",
                "BIRTHDAY", "", "NOUSED", "0"))));
        s.on("getguestvip", r -> member(r) == null ? Req.refuse("会员不存在")
                : r.db.join(List.of(member(r)), "guesttype", "VTID", "VTNAME").get(0));
        s.on("saveguestvip", r -> member(r) == null ? Req.refuse("会员不存在") : save(r, member(r)));
        s.on("delguestvip", r -> r.db.table("guestvip").remove(member(r)) ? Req.ok("") : Req.refuse("会员不存在"));
        s.on("addguestcent", r -> move(r, "guestcent", "BALCENT", 0, "积分"));
        s.on("addguestcurr", r -> move(r, "guestcurr", "BALCURR", 2, "储值"));
    }

    /** The account's member of the request's guestid, or null. */
    static Map<String, String> member(Req r) {
        List<Map<String, String>> found = Db.where(r.rows("guestvip"), g -> r.str("guestid").equals(g.get("GUESTID")));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Fills a new or existing member from guestname, mobile, vipno and vtid; a name, a mobile and a known type are required. */
    static Object save(Req r, Map<String, String> g) {
        String name = r.str("guestname").trim(), mobile = r.str("mobile").trim(), vtid = r.str("vtid");
        if (name.isEmpty()) {
            return Req.refuse("会员名称不能为空");
        }
        if (mobile.isEmpty()) {
            return Req.refuse("手机号不能为空");
        }
        if (Db.where(r.rows("guesttype"), t -> vtid.equals(t.get("VTID"))).isEmpty()) {
            return Req.refuse("请选择会员类型");
        }
        g.putAll(Map.of("GUESTNAME", name, "MOBILE", mobile, "VIPNO", r.str("vipno").trim(), "VTID", vtid));
        return Req.ok(g.containsKey("GUESTID") ? g.get("GUESTID") : r.db.insert("guestvip", "GUESTID", g));
    }

    /** Adds amount (a negative one deducts) to the member's balance column, keeps the movement and answers the new balance. */
    static Object move(Req r, String table, String column, int scale, String what) {
        Map<String, String> g = member(r);
        BigDecimal amount = Db.dec(r.str("amount"));
        if (g == null) {
            return Req.refuse("会员不存在");
        }
        if (amount.signum() == 0) {
            return Req.refuse("请输入" + what);
        }
        BigDecimal balance = Db.dec(g.get(column)).add(amount);
        if (balance.signum() < 0) {
            return Req.refuse(what + "不足");
        }
        g.put(column, balance.setScale(scale, RoundingMode.HALF_UP).toPlainString());
        r.db.insert(table, "ID", new LinkedHashMap<>(Map.of("ACCID", r.accid(), "GUESTID", g.get("GUESTID"),
                "NOTEDATE", LocalDate.now().toString(), "AMOUNT", amount.toPlainString(), "REMARK", r.str("remark"),
                "OPERANT", r.employee.get("EPNAME"))));
        return Req.ok(g.get(column));
    }
}
