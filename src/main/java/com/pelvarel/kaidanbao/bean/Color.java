/*
 * A colour with its id, name and number, all set by the constructor and exposed only through
 * getters, so an instance never changes.
 */
package com.pelvarel.kaidanbao.bean;

import java.io.Serializable;

public class Color implements Serializable {

    private static final long serialVersionUID = 1L;
    private String colorId;
    private String colorName;
    private String colorNo;

    public Color(String colorId, String colorName, String colorNo) {
        this.colorId = colorId;
        this.colorName = colorName;
        this.colorNo = colorNo;
    }

    public String getColorId() {
        return colorId;
    }

    public String getColorName() {
        return colorName;
    }

    public String getColorNo() {
        return colorNo;
    }
}
