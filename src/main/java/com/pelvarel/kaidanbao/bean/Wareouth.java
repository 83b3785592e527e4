/*
 * Holds one note header as text fields plus two int flags, made Serializable so it can be carried
 * between screens as one object. PrinterUtil reads its number, date and customer name for the
 * receipt header.
 */
package com.pelvarel.kaidanbao.bean;

import java.io.Serializable;

/**
 * A note header: wholesale out, wholesale return or retail ticket.
 * statetag "1" is submitted, "0" open; totalamt is integer text, totalcurr money text.
 */
public class Wareouth implements Serializable {

    /**
     * Fixed serial id; changing it makes previously serialized headers unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Kept apart from noteno, which is what the receipt prints.
     */
    private String noteid;
    private String noteno;//单据号
    private String accid;
    private String notedate;
    private String houseid;
    private String housename;//店铺
    private String custid;
    private String custname;//客户
    /**
     * Customer address and phone come only through setters, never from the constructor.
     */
    private String customAddress;
    private String customTel;
    private String operant;//制单人
    /**
     * Kept as a string, so callers compare it with "1" or "0" as text.
     */
    private String statetag;//提交标记
    private String handno;//手工单号
    /**
     * Text rather than a number, so sums go through decimal helpers such as ArithUtils.add, where
     * an empty value counts as zero.
     */
    private String totalamt;//总数量
    private String totalcurr;//总金额
    /**
     * Ints default to 0 when not set; neither constructor sets this or cleartag.
     */
    private int fhtag;//发货标记
    private int cleartag;//结清标记

    /**
     * Leaves all fields null or 0 for setter-based filling.
     */
    public Wareouth() {
    }

    /**
     * The argument order is easy to mix up: houseid comes after notedate, housename last after the
     * totals, and the customer fields and both flags are left unset.
     */
    public Wareouth(String noteid, String noteno, String accid, String notedate,
            String houseid, String operant, String statetag, String handno,
            String totalamt, String totalcurr, String housename) {
        this.noteid = noteid;
        this.noteno = noteno;
        this.accid = accid;
        this.notedate = notedate;
        this.houseid = houseid;
        this.operant = operant;
        this.statetag = statetag;
        this.handno = handno;
        this.totalamt = totalamt;
        this.totalcurr = totalcurr;
        this.housename = housename;
    }

    public String getNoteid() {
        return noteid;
    }

    public void setNoteid(String noteid) {
        this.noteid = noteid;
    }

    public String getNoteno() {
        return noteno;
    }

    public void setNoteno(String noteno) {
        this.noteno = noteno;
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getNotedate() {
        return notedate;
    }

    public void setNotedate(String notedate) {
        this.notedate = notedate;
    }

    public String getHouseid() {
        return houseid;
    }

    public void setHouseid(String houseid) {
        this.houseid = houseid;
    }

    public String getHousename() {
        return housename;
    }

    public void setHousename(String housename) {
        this.housename = housename;
    }

    public String getCustid() {
        return custid;
    }

    public void setCustid(String custid) {
        this.custid = custid;
    }

    public String getCustname() {
        return custname;
    }

    public void setCustname(String custname) {
        this.custname = custname;
    }

    public String getCustomAddress() {
        return customAddress;
    }

    public void setCustomAddress(String customAddress) {
        this.customAddress = customAddress;
    }

    public String getCustomTel() {
        return customTel;
    }

    public void setCustomTel(String customTel) {
        this.customTel = customTel;
    }

    public String getOperant() {
        return operant;
    }

    public void setOperant(String operant) {
        this.operant = operant;
    }

    public String getStatetag() {
        return statetag;
    }

    public void setStatetag(String statetag) {
        this.statetag = statetag;
    }

    public String getHandno() {
        return handno;
    }

    public void setHandno(String handno) {
        this.handno = handno;
    }

    public String getTotalamt() {
        return totalamt;
    }

    public void setTotalamt(String totalamt) {
        this.totalamt = totalamt;
    }

    public String getTotalcurr() {
        return totalcurr;
    }

    public void setTotalcurr(String totalcurr) {
        this.totalcurr = totalcurr;
    }

    public int getFhtag() {
        return fhtag;
    }

    public void setFhtag(int fhtag) {
        this.fhtag = fhtag;
    }

    public int getCleartag() {
        return cleartag;
    }

    public void setCleartag(int cleartag) {
        this.cleartag = cleartag;
    }
}
