/*
 * Holds one wholesale customer as six strings: id, account id, name, contact person, mobile and
 * the noused flag. All are set by the constructor and each can be changed through its setter. The
 * fixed serialVersionUID of 1 keeps the serialized form compatible while the fields stay the same.
 */
package com.pelvarel.kaidanbao.bean;

import java.io.Serializable;

/**
 * A wholesale customer. noused "1" marks a disabled one.
 */
public class Customer implements Serializable {

    private static final long serialVersionUID = 1L;
    private String custid;
    private String accid;
    private String custname;
    private String linkman;//联系人
    private String mobile;
    private String noused;//是否停用

    /**
     * The arguments go straight into the fields with no checks, so any of them may be null.
     */
    public Customer(String custid, String accid, String custname, String linkman, String mobile, String noused) {
        this.custid = custid;
        this.accid = accid;
        this.custname = custname;
        this.linkman = linkman;
        this.mobile = mobile;
        this.noused = noused;
    }

    public String getCustid() {
        return custid;
    }

    public void setCustid(String custid) {
        this.custid = custid;
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getCustname() {
        return custname;
    }

    public void setCustname(String custname) {
        this.custname = custname;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Returns the raw flag string; callers compare it themselves.
     */
    public String getNoused() {
        return noused;
    }

    public void setNoused(String noused) {
        this.noused = noused;
    }
}
