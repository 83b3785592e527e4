/*
 * Describes one shop or warehouse for pickers and per-house settings, with plain getters and
 * setters over its fields.
 */
package com.pelvarel.kaidanbao.bean;

import java.io.Serializable;

/**
 * A shop or warehouse. selbj 1: the employee may use it; tag 1: chosen in a multiple choice.
 */
public class WareHouse implements Serializable {

    private static final long serialVersionUID = 1L;
    private String houseid;
    private String housename;
    private int selbj;//选中标记
    private String noused;//是否停用
    private String pricetype1;
    private String twobarimage;
    /**
     * Starts at 0, meaning not chosen, until setTag changes it.
     */
    private int tag;

    /**
     * Leaves every field null or 0 for callers that fill it through setters.
     */
    public WareHouse() {
    }

    /**
     * Takes the name before the id, the reverse of the field order; tag, noused, pricetype1 and
     * twobarimage stay unset.
     */
    public WareHouse(String housename, String houseid, int selbj) {
        this.housename = housename;
        this.houseid = houseid;
        this.selbj = selbj;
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

    public int getSelbj() {
        return selbj;
    }

    /**
     * Only stores the value; the class comment gives 1 as usable, and nothing here checks the
     * range.
     */
    public void setSelbj(int selbj) {
        this.selbj = selbj;
    }

    public String getNoused() {
        return noused;
    }

    public void setNoused(String noused) {
        this.noused = noused;
    }

    public String getPricetype1() {
        return pricetype1;
    }

    public void setPricetype1(String pricetype1) {
        this.pricetype1 = pricetype1;
    }

    public String getTwobarimage() {
        return twobarimage;
    }

    public void setTwobarimage(String twobarimage) {
        this.twobarimage = twobarimage;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
