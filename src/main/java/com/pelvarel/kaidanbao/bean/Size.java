/*
 * Describes one size entry with id, name, sizeNum and groupNum strings plus int flags and
 * counters. The five constructors fill different subsets, so unset strings are null and unset ints
 * are 0. Equality and hashing depend only on sizeId and sizeName, using Android's
 * TextUtils.equals, which treats two nulls as equal.
 */
package com.pelvarel.kaidanbao.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class Size implements Comparable<Size>, Serializable {

    private static final long serialVersionUID = -5830684854751754956L;
    private String sizeId;
    private String sizeName;
    private String sizeNum;
    private String groupNum;
    /**
     * noused, selbj, isused, page and date are plain ints with no range checks; the class itself
     * never reads them.
     */
    private int noused;//是否停用
    private int selbj;//选中标记
    private int isused;
    private int page;
    private int date;

    /**
     * Sets only groupNum. Because sizeId and sizeName are both null, any two instances built here
     * are equal and hash to 0 whatever their groups: new Size("1") equals new Size("2").
     */
    public Size(String groupNum) {
        this.groupNum = groupNum;
    }

    public Size(String sizeid, String sizename) {
        this.sizeId = sizeid;
        this.sizeName = sizename;
    }

    public Size(String sizeId, String sizeName, String sizeNum, String groupNum) {
        super();
        this.sizeId = sizeId;
        this.sizeName = sizeName;
        this.sizeNum = sizeNum;
        this.groupNum = groupNum;
    }

    /**
     * Leaves sizeId null, so among objects built this way equality rests on sizeName alone.
     */
    public Size(String sizeName, String sizeNum, String groupNum) {
        super();
        this.sizeName = sizeName;
        this.sizeNum = sizeNum;
        this.groupNum = groupNum;
    }

    public Size(String sizeId, String sizeName, String sizeNum, String groupNum, int noused) {
        super();
        this.sizeId = sizeId;
        this.sizeName = sizeName;
        this.sizeNum = sizeNum;
        this.groupNum = groupNum;
        this.noused = noused;
    }

    public String getSizeId() {
        return sizeId;
    }

    public void setSizeId(String sizeId) {
        this.sizeId = sizeId;
    }

    public String getSizeName() {
        return sizeName;
    }

    public void setSizeName(String sizeName) {
        this.sizeName = sizeName;
    }

    public int getSelbj() {
        return selbj;
    }

    public void setSelbj(int selbj) {
        this.selbj = selbj;
    }

    public String getSizeNum() {
        return sizeNum;
    }

    public void setSizeNum(String sizeNum) {
        this.sizeNum = sizeNum;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }

    public int getNoused() {
        return noused;
    }

    public void setNoused(int noused) {
        this.noused = noused;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public int hashCode() {
        // Hashes the two fields equals compares. The one-, two- and three-argument constructors
        // leave some fields null, which hash as 0.
        return (sizeId == null ? 0 : sizeId.hashCode()) * 31 + (sizeName == null ? 0 : sizeName.hashCode());
    }

    public int getIsused() {
        return isused;
    }

    public void setIsused(int isused) {
        this.isused = isused;
    }

    /**
     * Uses instanceof rather than an exact class check, so a subclass instance with matching
     * sizeId and sizeName is equal; null fails instanceof and returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Size) {
            Size o = (Size) obj;
            // Compares sizeId and sizeName only; either may be null.
            if (TextUtils.equals(o.sizeId, sizeId) && TextUtils.equals(o.sizeName, sizeName)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    @Override
    public int compareTo(Size another) {
        return 0;
    }
}
