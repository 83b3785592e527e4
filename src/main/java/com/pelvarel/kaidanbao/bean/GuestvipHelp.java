/*
 * Holds one member as a picker result. Every field except mobile comes from the constructor;
 * mobile stays null until setMobile is called. GuestvipHelpAdapter builds its rows from guestname,
 * vtname, vipno and mobile.
 */
package com.pelvarel.kaidanbao.bean;

import java.io.Serializable;

/**
 * A retail member as the member picker returns it: balcent is the points balance, balcurr the
 * stored value, discount the member type's discount.
 */
public class GuestvipHelp implements Serializable {

    private static final long serialVersionUID = 1L;
    private String guestid;
    private String guestname;
    private String vipno;
    private String vtid;
    private String vtname;
    private String balcent;
    private String balcurr;
    private String discount;
    /** Always "" in its callers' calls. */
    private String spare;
    private String mobile;

    /**
     * Takes nine strings in a fixed order, so two neighbours such as balcent and balcurr swap
     * silently if they are passed the wrong way round.
     */
    public GuestvipHelp(String guestid, String guestname, String vipno, String vtid, String vtname,
            String balcent, String balcurr, String discount, String spare) {
        this.guestid = guestid;
        this.guestname = guestname;
        this.vipno = vipno;
        this.vtid = vtid;
        this.vtname = vtname;
        this.balcent = balcent;
        this.balcurr = balcurr;
        this.discount = discount;
        this.spare = spare;
    }

    public String getGuestid() {
        return guestid;
    }

    public String getGuestname() {
        return guestname;
    }

    public String getVipno() {
        return vipno;
    }

    public String getVtname() {
        return vtname;
    }

    public String getDiscount() {
        return discount;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
