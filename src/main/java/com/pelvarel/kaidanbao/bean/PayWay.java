package com.pelvarel.kaidanbao.bean;

/** A payment of a note: the way (现金, 微信 ...), its number and the money paid that way. */
public class PayWay {

    private String payname;
    private String payno;
    private String curr;

    public String getPayname() {
        return payname;
    }

    public void setPayname(String payname) {
        this.payname = payname;
    }

    public void setPayno(String payno) {
        this.payno = payno;
    }

    public String getCurr() {
        return curr;
    }

    public void setCurr(String curr) {
        this.curr = curr;
    }
}
