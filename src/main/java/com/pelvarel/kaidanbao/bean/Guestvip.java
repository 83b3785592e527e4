/*
 * Holds one retail member for the member list. The id, name, phone, type name and card number come
 * from the constructor, while vtid and discount are set only through setters and stay null until
 * then. GuestvipAdapter reads the name, type, card number and phone for the row text, and the id,
 * name and card number for its two action callbacks.
 */
package com.pelvarel.kaidanbao.bean;

import java.io.Serializable;

/**
 * A retail member: type is the VIP type name, cardnumber the card number.
 */
public class Guestvip implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String phonenumber;
    private String type;
    private String cardnumber;
    /**
     * Null until setVtid is called.
     */
    private String vtid;
    /** The member type's discount; set only on a member just added. */
    private String discount;

    /**
     * The parameter names differ from the fields: phone goes to phonenumber, vtname to type and
     * vipno to cardnumber.
     */
    public Guestvip(String id, String name, String phone, String vtname, String vipno) {
        this.id = id;
        this.name = name;
        this.phonenumber = phone;
        this.type = vtname;
        this.cardnumber = vipno;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCardnumber() {
        return cardnumber;
    }

    public void setCardnumber(String cardnumber) {
        this.cardnumber = cardnumber;
    }

    public String getVtid() {
        return vtid;
    }

    public void setVtid(String vtid) {
        this.vtid = vtid;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }
}
