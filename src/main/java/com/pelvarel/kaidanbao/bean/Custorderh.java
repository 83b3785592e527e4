/*
 * Adds the completed flag overbj to a Wareouth header; the constructor passes "" for the Wareouth
 * fields an order does not use and sets the customer name afterwards.
 */
package com.pelvarel.kaidanbao.bean;

/**
 * A customer order header. statetag "1" is submitted, "0" open; overbj 1 marks it completed.
 */
public class Custorderh extends Wareouth {

    private static final long serialVersionUID = 1L;
    /**
     * Is 0 until setOverbj is called, so a new order starts uncompleted.
     */
    private int overbj;//完成标记

    public Custorderh(String noteid, String noteno, String accid, String notedate,
            String operant, String statetag, String totalamt, String totalcurr, String custname) {
        super(noteid, noteno, accid, notedate, "", operant, statetag, "", totalamt, totalcurr, "");
        setCustname(custname);
    }

    public int getOverbj() {
        return overbj;
    }

    public void setOverbj(int overbj) {
        this.overbj = overbj;
    }
}
