/*
 * Holds one guest type: id, name, discount, centrate, a disabled flag and a default-level mark,
 * all kept as strings exactly as set. The five-argument constructor fills every field but defbj,
 * and the two-argument one fills only vtId and vtName, leaving the rest null until a setter runs.
 * Equality and hashing look only at vtId and vtName. Ordering parses vtId as an integer, so sorted
 * lists follow numeric id.
 */
package com.pelvarel.kaidanbao.bean;

import java.io.Serializable;

public class GuestType implements Comparable<GuestType>, Serializable {

    private static final long serialVersionUID = 1L;
    private String vtId;
    private String vtName;
    private String discount;//折扣
    private String centrate;
    private String noused;//是否停用
    private String defbj;//默认级别标记

    public String getDefbj() {
        return defbj;
    }

    public void setDefbj(String defbj) {
        this.defbj = defbj;
    }

    public GuestType(String vtId, String vtName, String discount, String centrate, String noused) {
        this.vtId = vtId;
        this.vtName = vtName;
        this.discount = discount;
        this.centrate = centrate;
        this.noused = noused;
    }

    public GuestType(String vtId, String vtName) {
        this.vtId = vtId;
        this.vtName = vtName;
    }

    public String getVtName() {
        return vtName;
    }

    public void setVtName(String vtName) {
        this.vtName = vtName;
    }

    public String getVtId() {
        return vtId;
    }

    public void setVtId(String vtId) {
        this.vtId = vtId;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getCentrate() {
        return centrate;
    }

    public void setCentrate(String centrate) {
        this.centrate = centrate;
    }

    public String getNoused() {
        return noused;
    }

    public void setNoused(String noused) {
        this.noused = noused;
    }

    /**
     * Parses both ids with Integer.valueOf, so each vtId must be a decimal integer string or a
     * NumberFormatException is thrown. Comparing numbers rather than text puts "9" before "10",
     * where String order would put "10" first.
     */
    @Override
    public int compareTo(GuestType another) {
        return Integer.valueOf(getVtId()).compareTo(Integer.valueOf(another.getVtId()));
    }

    @Override
    public int hashCode() {
        // Either field may be null, as equals allows. Objects equal under equals hash alike.
        return (vtId == null ? 0 : vtId.hashCode()) * 31 + (vtName == null ? 0 : vtName.hashCode());
    }

    /**
     * Two guest types match when both vtId and vtName match, with null matching only null;
     * discount, centrate, noused and defbj play no part. The exact class check means a subclass
     * instance never equals a GuestType.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GuestType other = (GuestType) obj;
        if (vtId == null) {
            if (other.vtId != null)
                return false;
        } else if (!vtId.equals(other.vtId))
            return false;
        if (vtName == null) {
            if (other.vtName != null)
                return false;
        } else if (!vtName.equals(other.vtName))
            return false;
        return true;
    }
}
