package standin;

import java.util.Map;

/** The stand-in's enterprise account, login and version-server actions. */
class AccountActions {

    static void register(StandIn s) {
        s.onOpen("getaccregbyname", AccountActions::accountByName);
        s.onOpen("employelogin", AccountActions::login);
        s.onOpen("app/version", AccountActions::version);
        s.onOpen("app/report", r -> {
            r.db.table("report").add(new java.util.LinkedHashMap<>(r.form));
            return Req.map("code", 1, "msg", "");
        });
    }

    /** The accounts whose name is exactly the one asked for. */
    static Object accountByName(Req r) {
        String name = r.str("accname");
        return r.page(Db.where(r.db.table("account"), a -> a.get("ACCNAME").equals(name)), null);
    }

    static Object login(Req r) throws Exception {
        Map<String, String> acc = r.db.find("account", "ACCID", r.str("accid"));
        if (acc == null) {
            return Req.refuse("企业账号不存在");
        }
        Map<String, String> ep = null;
        for (Map<String, String> e : r.db.table("employee")) {
            if (e.get("ACCID").equals(acc.get("ACCID")) && e.get("EPNO").equals(r.str("epno").toUpperCase())) {
                ep = e;
            }
        }
        if (ep == null) {
            return Req.refuse("用户不存在");
        }
        if (!ep.get("PASSWORD").equalsIgnoreCase(r.str("password"))) {
            return Req.refuse("密码错误");
        }
        if (!"0".equals(ep.get("NOUSED"))) {
            return Req.refuse("该用户已停用");
        }
        Map<String, String> house = r.db.find("warehouse", "HOUSEID", ep.get("HOUSEID"));
        Map<String, Object> m = Req.ok("");
        m.put("EPID", ep.get("EPID"));
        m.put("EPNAME", ep.get("EPNAME"));
        m.put("LEVELID", ep.get("LEVELID"));
        m.put("LEVELNAME", ep.get("LEVELNAME"));
        m.put("GLEVELID", ep.get("GLEVELID"));
        m.put("MOBILE", ep.get("MOBILE"));
        // the stand-in grants no prepaid balance: the function screens stay behind ResUtil's check
        m.put("BALCURR", "0");
        m.put("HOUSEID", ep.get("HOUSEID"));
        m.put("HOUSENAME", house == null ? "" : house.get("HOUSENAME"));
        m.put("ADDRESS", acc.get("ADDRESS"));
        m.put("ACCESSKEY", StandIn.md5(ep.get("EPID") + ep.get("PASSWORD")));
        m.put("LOCKED", "0");
        m.put("ACCDATE", acc.get("ACCDATE"));
        m.put("MENUDATE", acc.get("ACCDATE"));
        m.put("IMAGENAME", "");
        m.put("ONLINEXXX", "0");
        m.put("TAG", "0");
        m.put("PRTSERIP", acc.get("PRTSERIP"));
        m.put("QXPUBLIC", acc.get("QXPUBLIC"));
        m.put("ACCPUBLIC", acc.get("ACCPUBLIC"));
        m.put("ROLEPUBLIC", ep.get("ROLEPUBLIC"));
        m.put("VALIDDAY", 365);
        m.put("SIZENUM", 10);
        m.put("YHRATE", acc.get("YHRATE"));
        m.put("JXSORDNUM", String.valueOf(Db.where(r.rows("buyerorder"), o -> "0".equals(o.get("LOADED"))).size()));
        m.put("JXSTHNUM", String.valueOf(Db.where(r.rows("buyerwareretin"), o -> "0".equals(o.get("LOADED"))).size()));
        return m;
    }

    /** Compares the app's version header with the newest version held. */
    static Object version(Req r) {
        Map<String, String> v = r.db.table("appversion").get(0);
        String have = r.header("version");
        String type = compare(have, v.get("VERSION")) >= 0 ? "no"
                : compare(have, v.get("MINVERSION")) < 0 ? "force" : "suggest";
        return Req.map("updateType", type, "toVersion", v.get("VERSION"), "url", v.get("URL"), "desc", v.get("DESC"));
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String s) {
        return s.matches("\\d+") ? Integer.parseInt(s) : 0;
    }
}
