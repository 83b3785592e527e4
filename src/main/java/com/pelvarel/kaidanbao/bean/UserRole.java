/*
 * Stores one user role: group level id and name, level id and name, plus xxstr and an int tag.
 * Identity rests entirely on levelid: equals, hashCode and compareTo read only that field, so two
 * roles with the same levelid but different names are equal.
 */
package com.pelvarel.kaidanbao.bean;

import java.io.Serializable;

public class UserRole implements Serializable, Comparable<UserRole> {

    private static final long serialVersionUID = 1L;
    private String glevelid;
    private String glevelname;
    private String levelid;
    private String levelname;
    private String xxstr;
    private int tag;

    /**
     * Fills only levelid and levelname; the group fields and xxstr stay null, and tag stays 0.
     */
    public UserRole(String levelid, String levelname) {
        super();
        this.levelid = levelid;
        this.levelname = levelname;
    }

    public UserRole() {
        super();
    }

    public String getGlevelid() {
        return glevelid;
    }

    public void setGlevelid(String glevelid) {
        this.glevelid = glevelid;
    }

    public String getGlevelname() {
        return glevelname;
    }

    public void setGlevelname(String glevelname) {
        this.glevelname = glevelname;
    }

    public String getLevelid() {
        return levelid;
    }

    public void setLevelid(String levelid) {
        this.levelid = levelid;
    }

    public String getLevelname() {
        return levelname;
    }

    public void setLevelname(String levelname) {
        this.levelname = levelname;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getXxstr() {
        return xxstr;
    }

    public void setXxstr(String xxstr) {
        this.xxstr = xxstr;
    }

    /**
     * Hashes levelid alone, matching equals; a null levelid gives 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((levelid == null) ? 0 : levelid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        UserRole other = (UserRole) obj;
        if (levelid == null) {
            if (other.levelid != null)
                return false;
        } else if (!levelid.equals(other.levelid))
            return false;
        return true;
    }

    /**
     * Compares levelid strings lexicographically, so "10" sorts before "9". Both levelids must be
     * non-null, because a null on either side throws NullPointerException.
     */
    @Override
    public int compareTo(UserRole another) {
        return this.levelid.compareTo(another.levelid);
    }
}
