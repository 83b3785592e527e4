package standin;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in's actions of the main screen's tabs: home counts, the mine header, the retail list, shares, password. */
class HomeActions {

    static void register(StandIn s) {
        s.on("kdbindex/count", HomeActions::counts);
        s.on("ware/getSalePlan", HomeActions::salePlan);
        s.on("waresalehlist", HomeActions::retailList);
        s.on("sharerecords", r -> {
            r.db.table("sharerecord").add(new LinkedHashMap<>(Map.of("ACCID", r.str("Accid"), "PROGID", r.str("progid"))));
            return Req.ok("");
        });
        s.on("modipassword", HomeActions::changePassword);
    }

    /** Newest first: the note date, then the id. */
    static final Comparator<Map<String, String>> NEWEST = Comparator
            .comparing((Map<String, String> n) -> n.get("NOTEDATE"))
            .thenComparing(n -> Long.parseLong(n.get("ID"))).reversed();

    static Object counts(Req r) {
        List<Map<String, String>> out = r.rows("wareouth"), back = r.rows("refundouth"),
                orders = r.rows("custorderh"), retail = r.rows("shopsaleh");
        Map<String, Object> data = Req.map(
                "customerOrderCount", Req.map("totalCount", orders.size(),
                        "submissionCount", count(orders, "STATETAG", "1"),
                        "waitSubmissionCount", count(orders, "STATETAG", "0"),
                        "completionCount", count(orders, "OVERBJ", "1"),
                        "waitCompletionCount", count(Db.where(orders, o -> "1".equals(o.get("STATETAG"))), "OVERBJ", "0")),
                "wholesaleRetreats", Req.map("totalCount", back.size(),
                        "refundCount", count(back, "CLEARTAG", "1"),
                        "waitRefundCount", back.size() - count(back, "CLEARTAG", "1")),
                "wholesaleCount", Req.map("totalCount", out.size(),
                        "deliverGoodsCount", count(out, "FHTAG", "1"),
                        "noDeliverGoodsCount", out.size() - count(out, "FHTAG", "1"),
                        "receivablesCount", count(out, "CLEARTAG", "1"),
                        "noReceiptsCount", out.size() - count(out, "CLEARTAG", "1")),
                "retailCountEntity", Req.map("totalCount", "" + retail.size(),
                        "receivablesCount", "" + count(retail, "STATETAG", "1"),
                        "noReceiptsCount", "" + count(retail, "STATETAG", "0")));
        return Req.map("code", 1, "msg", "", "serverTime", System.currentTimeMillis(), "data", data);
    }

    static int count(List<Map<String, String>> rows, String column, String value) {
        return Db.where(rows, n -> value.equals(n.get(column))).size();
    }

    static Object salePlan(Req r) {
        Map<String, String> ep = r.employee;
        Map<String, String> house = r.db.find("warehouse", "HOUSEID", ep.get("HOUSEID"));
        return Req.map("code", 1, "msg", "", "data", Req.map("houseName", house.get("HOUSENAME"),
                "mobile", ep.get("MOBILE"), "epNo", ep.get("EPNO"),
                "twobarImage", "http://kdb.vendor.example/qrcode/" + ep.get("EPID") + ".png"));
    }

    /** The retail tickets of the salesman, newest first, with their quantity and money sums. */
    static Object retailList(Req r) {
        List<Map<String, String>> rows = r.db.join(r.rows("shopsaleh"), "warehouse", "HOUSEID", "HOUSENAME");
        rows = r.db.join(rows, "guestvip", "GUESTID", "GUESTNAME");
        rows = r.equal(rows, "salemanid", "EPID");
        rows = r.fields(r.dates(r.find(rows, "NOTENO", "HOUSENAME", "GUESTNAME", "OPERANT"), "NOTEDATE"));
        Map<String, Object> reply = r.page(rows, NEWEST);
        reply.put("totalamount", Req.sum(rows, "TOTALAMT").intValue());
        reply.put("totalcurr", Req.sum(rows, "TOTALCURR"));
        return reply;
    }

    static Object changePassword(Req r) {
        Map<String, String> ep = r.employee;
        if (!ep.get("PASSWORD").equalsIgnoreCase(r.str("oldpassword"))) {
            return Req.refuse("原密码错误");
        }
        ep.put("PASSWORD", r.str("newpassword"));
        return Req.ok("");
    }
}
