/*
 * Holds a cost item's id and name, fixed by the constructor, plus this note's amount as a string
 * that is set later.
 */
package com.pelvarel.kaidanbao.bean;

/** A cost item of a note (运费, 包装费 ...) with this note's amount. */
public class Charges {

    private String chargesId;
    private String chargesName;
    private int selbj;
    /**
     * Null until setCurr is called; the constructor does not set it.
     */
    private String curr;

    public Charges(String chargesId, String chargesName, int selbj) {
        this.chargesId = chargesId;
        this.chargesName = chargesName;
        this.selbj = selbj;
    }

    public String getChargesId() {
        return chargesId;
    }

    public String getChargesName() {
        return chargesName;
    }

    public String getCurr() {
        return curr;
    }

    public void setCurr(String curr) {
        this.curr = curr;
    }
}
