package com.pelvarel.kaidanbao.bean;

/** One stock row of the stock query: a ware's colour and size in one shop, with its quantity. */
public class Cxkczy {
    private String wareno, warename, colorname, sizename, housename, amount;

    public Cxkczy(String wareno, String warename, String colorname, String sizename, String housename, String amount) {
        this.wareno = wareno;
        this.warename = warename;
        this.colorname = colorname;
        this.sizename = sizename;
        this.housename = housename;
        this.amount = amount;
    }

    public String getWareno() {
        return wareno;
    }

    public String getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return wareno + " " + warename + " " + colorname + "/" + sizename;
    }

    public String getDetail() {
        return housename + "    库存：" + amount;
    }
}
