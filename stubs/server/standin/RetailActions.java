package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's retail tickets: the note family shopsaleh with an optional member (GUESTID) and
 * coupon (VCPID), whose save with a payment (payname, paycurr) pays the ticket, using its coupon and
 * keeping the payment in shopsalepay; revoking a paid ticket gives both back.
 */
class RetailActions {

    private static final String H = "shopsaleh", M = "shopsalem";
    private static final String[] HEADER = {"HOUSEID"};

    static void register(StandIn s) {
        NoteActions.family(s, H, M, "LS", HEADER);
        s.on("add" + H, r -> save(r, null));
        s.on("save" + H, r -> {
            Map<String, String> note = NoteActions.note(r, H);
            return note == null || !"0".equals(note.get("STATETAG")) ? Req.refuse("已付款的单据不能修改") : save(r, note);
        });
        s.on(H + "mlist", RetailActions::lines);
        s.on("revoke" + H, r -> {
            Map<String, Object> reply = NoteActions.state(r, H, "1", "0", "只能撤销已付款的单据");
            Map<String, String> note = NoteActions.note(r, H);
            if (reply.get("result").equals(1)) {
                r.db.table("shopsalepay").removeIf(p -> note.get("NOTENO").equals(p.get("NOTENO")) && r.accid().equals(p.get("ACCID")));
                Map<String, String> coupon = r.db.find("vipcoupon", "VCPID", note.remove("VCPID"));
                if (coupon != null) {
                    coupon.put("USED", "0");
                }
            }
            return reply;
        });
    }

    /** Writes the ticket (a new one when note is null) and its member; with a payment of the money due it is paid. */
    static Object save(Req r, Map<String, String> note) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : r.array("linelist")) {
            JsonObject o = e.getAsJsonObject();
            total = total.add(Db.dec(o.get("price").getAsString()).multiply(Db.dec(o.get("amount").getAsString())));
        }
        Map<String, String> coupon = r.db.find("vipcoupon", "VCPID", r.str("vcpid"));
        BigDecimal due = total.subtract(coupon == null ? BigDecimal.ZERO : Db.dec(coupon.get("CURR")))
                .max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);
        boolean paying = !r.str("paycurr").isEmpty();
        if (paying && coupon != null && !(r.accid().equals(coupon.get("ACCID")) && r.str("guestid").equals(coupon.get("GUESTID"))
                && "0".equals(coupon.get("USED")) && Db.dec(coupon.get("XFCURR")).compareTo(total) <= 0)) {
            return Req.refuse("优惠券不可用");
        }
        if (paying && Db.dec(r.str("paycurr")).compareTo(due) < 0) {
            return Req.refuse("收款金额不足，应收" + due);
        }
        Map<String, Object> reply = note == null ? NoteActions.create(r, H, M, "LS", HEADER) : NoteActions.write(r, note, M, HEADER);
        if (reply.get("result").equals(1)) {
            note = note == null ? r.db.find(H, "NOTENO", (String) reply.get("noteno")) : note;
            note.put("GUESTID", r.str("guestid"));
            note.put("VCPID", coupon == null ? "" : coupon.get("VCPID"));
            if (paying) {
                note.put("STATETAG", "1");
                if (coupon != null) {
                    coupon.put("USED", "1");
                }
                r.db.table("shopsalepay").add(new LinkedHashMap<>(Map.of("ACCID", r.accid(), "NOTENO", note.get("NOTENO"),
                        "PAYNAME", r.str("payname"), "CURR", due.toPlainString())));
            }
        }
        return reply;
    }

    /**
     * The ticket's lines; its header gives the member as the form's customer, with the member type's
     * discount, and its coupon's VCPCURR, VCPREMARK and XFCURR.
     */
    @SuppressWarnings("unchecked")
    static Object lines(Req r) {
        Map<String, Object> reply = NoteActions.lines(r, H, M);
        Map<String, String> h = (Map<String, String>) reply.get("note");
        if (h != null) {
            List<Map<String, String>> vip = r.db.join(r.db.join(List.of(h), "guestvip", "GUESTID", "GUESTNAME", "VTID"),
                    "guesttype", "VTID", "DISCOUNT");
            h.put("CUSTID", h.get("GUESTID"));
            h.put("CUSTNAME", vip.get(0).get("GUESTNAME"));
            h.put("DISCOUNT", vip.get(0).get("DISCOUNT").isEmpty() ? "1" : vip.get(0).get("DISCOUNT"));
            Map<String, String> coupon = r.db.find("vipcoupon", "VCPID", h.get("VCPID"));
            if (coupon != null) {
                h.put("VCPCURR", coupon.get("CURR"));
                h.put("VCPREMARK", coupon.get("REMARK"));
                h.put("XFCURR", coupon.get("XFCURR"));
            }
        }
        return reply;
    }
}
