/*
 * Holds a supplier as four strings, each read and written through its own getter and setter; there
 * is no constructor that takes values, so all four start null until set.
 */
package com.pelvarel.kaidanbao.bean;

import java.io.Serializable;

/**
 * A supplier: pricetype is the price column it buys at, discount its rate.
 */
public class Provide implements Serializable {

    private static final long serialVersionUID = 1L;
    private String provid;
    private String provname;
    private String pricetype;
    private String discount;

    public String getProvid() {
        return provid;
    }

    public void setProvid(String provid) {
        this.provid = provid;
    }

    public String getProvname() {
        return provname;
    }

    public void setProvname(String provname) {
        this.provname = provname;
    }

    /**
     * ProvideHelpAdapter shows provname, provid and discount in its rows, but not pricetype.
     */
    public String getPricetype() {
        return pricetype;
    }

    public void setPricetype(String pricetype) {
        this.pricetype = pricetype;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }
}
