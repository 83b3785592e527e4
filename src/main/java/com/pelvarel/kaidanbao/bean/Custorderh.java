package com.pelvarel.kaidanbao.bean;

import java.io.Serializable;

/**
 * A customer order header. statetag "1" is submitted, "0" open; overbj 1 marks it completed.
 */
public class Custorderh implements Serializable {

    private static final long serialVersionUID = 1L;
    private String noteid;
    private String noteno;//单据号
    private String accid;
    private String notedate;
    private String custname;//客户
    private String operant;//制单人
    private String statetag;//提交标记
    private String totalamt;//总数量
    private String totalcurr;//总金额
    private int overbj;//完成标记

    public Custorderh(String noteid, String noteno, String accid, String notedate,
            String operant, String statetag, String totalamt, String totalcurr, String custname) {
        this.noteid = noteid;
        this.noteno = noteno;
        this.accid = accid;
        this.notedate = notedate;
        this.operant = operant;
        this.statetag = statetag;
        this.totalamt = totalamt;
        this.totalcurr = totalcurr;
        this.custname = custname;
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

    public String getCustname() {
        return custname;
    }

    public void setCustname(String custname) {
        this.custname = custname;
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

    public int getOverbj() {
        return overbj;
    }

    public void setOverbj(int overbj) {
        this.overbj = overbj;
    }
}
