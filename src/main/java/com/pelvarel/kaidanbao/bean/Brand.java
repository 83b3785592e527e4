/*
 * Holds a brand's id and name, plus a tag used as a selection flag.
 */
package com.pelvarel.kaidanbao.bean;

import java.io.Serializable;

/**
 * A brand. tag 1: ticked in a multiple choice.
 */
public class Brand implements Serializable {

    private static final long serialVersionUID = 1L;
    private String brandId;
    private String brandName;
    /**
     * Starts at 0, so a brand made with the two-argument constructor is unticked.
     */
    private int tag;

    /**
     * The name comes first here, opposite to the three-argument constructor, so swapping the
     * arguments silently swaps id and name.
     */
    public Brand(String brandName, String brandId) {
        this.brandName = brandName;
        this.brandId = brandId;
    }

    /** The add screen's order: the id first. */
    public Brand(String brandId, String brandName, int tag) {
        this.brandId = brandId;
        this.brandName = brandName;
        this.tag = tag;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
