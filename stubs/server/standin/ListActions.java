package standin;

import java.time.LocalDate;
import java.time.MonthDay;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in's list screens: customers, orders, wholesale notes and returns, dealer notes, shops, members. */
class ListActions {

    static void register(StandIn s) {
        s.on("customerlist", r -> r.page(r.fields(r.find(r.rows("customer"), "CUSTNAME", "LINKMAN", "MOBILE")), null));
        s.on("custorderhlist", r -> notes(r, "custorderh", "CUSTNAME"));
        s.on("wareouthlist", r -> notes(r, "wareouth", "CUSTNAME", "PRICETYPE", "DISCOUNT", "ADDRESS", "TEL"));
        s.on("refundouthlist", r -> notes(r, "refundouth", "CUSTNAME", "PRICETYPE", "DISCOUNT"));
        s.on("loadbuyerorder", ListActions::loadBuyerOrders);
        s.on("buyerwareretinhlist", ListActions::dealerReturns);
        s.on("employehouselist", ListActions::houses);
        s.on("guestviplist", r -> r.page(r.fields(r.find(Db.where(r.db.join(r.rows("guestvip"), "guesttype", "VTID", "VTNAME", "DISCOUNT"),
                g -> birthdayWithin(g.get("BIRTHDAY"), r.num("srdays", -1))), "GUESTNAME", "MOBILE", "VIPNO")), null));
    }

    /** Whether the birthday (yyyy-MM-dd) comes within the next days days, today included; days -1 lets every member pass. */
    static boolean birthdayWithin(String birthday, int days) {
        if (days < 0) {
            return true;
        }
        if (birthday.length() < 10) {
            return false;
        }
        LocalDate today = LocalDate.now();
        MonthDay day = MonthDay.parse("--" + birthday.substring(5, 10));
        LocalDate next = day.atYear(today.getYear()).isBefore(today) ? day.atYear(today.getYear() + 1) : day.atYear(today.getYear());
        return ChronoUnit.DAYS.between(today, next) <= days;
    }

    /** A note list, newest first, with the customer's and the house's names and the sums of the whole filtered set. */
    private static Object notes(Req r, String table, String... customerColumns) {
        List<Map<String, String>> rows = r.db.join(r.db.join(r.rows(table), "customer", "CUSTID", customerColumns),
                "warehouse", "HOUSEID", "HOUSENAME");
        rows = r.equal(rows, "salemanid", "EPID");
        rows = r.fields(r.dates(r.find(rows, "NOTENO", "CUSTNAME", "HOUSENAME", "OPERANT"), "NOTEDATE"));
        Map<String, Object> reply = r.page(rows, HomeActions.NEWEST);
        reply.put("totalamount", Req.sum(rows, "TOTALAMT").intValue());
        reply.put("totalcurr", Req.sum(rows, "TOTALCURR"));
        return reply;
    }

    /** Turns the account's waiting dealer orders into customer orders with their lines. */
    private static Object loadBuyerOrders(Req r) {
        List<Map<String, String>> waiting = Db.where(r.rows("buyerorder"), o -> "0".equals(o.get("LOADED")));
        if (waiting.isEmpty()) {
            return Req.refuse("没有待载入的经销商订单");
        }
        String date = LocalDate.now().toString();
        for (Map<String, String> o : waiting) {
            String noteno = NoteActions.nextNoteno(r, "custorderh", "DD");
            Map<String, String> h = new LinkedHashMap<>();
            for (String c : new String[] {"HOUSEID", "CUSTID", "TOTALAMT", "TOTALCURR"}) {
                h.put(c, o.get(c));
            }
            h.putAll(Map.of("ACCID", r.accid(), "NOTENO", noteno, "NOTEDATE", date, "OPERANT", r.employee.get("EPNAME"),
                    "EPID", r.employee.get("EPID"), "STATETAG", "1", "OVERBJ", "0", "REMARK", ""));
            r.db.insert("custorderh", "ID", h);
            for (Map<String, String> m : Db.where(r.rows("buyerorderm"), m -> o.get("NOTENO").equals(m.get("NOTENO")))) {
                Map<String, String> line = new LinkedHashMap<>(m);
                line.put("NOTENO", noteno);
                r.db.insert("custorderm", "ID", line);
            }
            o.put("LOADED", "1");
        }
        return Req.ok("");
    }

    /** The dealer returns waiting to be loaded, oldest first; ACCID is the dealer's account. */
    private static Object dealerReturns(Req r) {
        List<Map<String, String>> rows = r.db.join(Db.where(r.rows("buyerwareretin"), n -> "0".equals(n.get("LOADED"))),
                "customer", "CUSTID", "CUSTNAME");
        rows.forEach(n -> n.put("ACCID", n.get("BUYACCID")));
        r.p.remove("sort");
        return r.page(rows, HomeActions.NEWEST.reversed());
    }

    /** The houses the employee may use (SELBJ 1), by id. */
    @SuppressWarnings("unchecked")
    private static Object houses(Req r) {
        List<Map<String, String>> mine = Db.where(r.db.table("employehouse"), e -> r.str("epid").equals(e.get("EPID")));
        List<Map<String, String>> rows = Db.where(r.rows("warehouse"),
                h -> !Db.where(mine, e -> e.get("HOUSEID").equals(h.get("HOUSEID"))).isEmpty());
        Map<String, Object> reply = r.page(r.fields(r.find(rows, "HOUSENAME")), null);
        ((List<Map<String, String>>) reply.get("rows")).forEach(h -> h.put("SELBJ", "1"));
        return reply;
    }
}
