/*
 * Carries one ware between the picker and the note screens; the constructor fixes its identity
 * (id, name, number, brand, type) and setters fill the rest, such as prices, colour and size.
 * getSale picks one of the five price columns by a one-character price type.
 */
package com.pelvarel.kaidanbao.bean;

import java.io.Serializable;

/**
 * A ware as the ware-code picker returns it: its number, name, brand, type, unit and prices
 * (entersale the purchase price, retailsale the retail price, sale1 to sale5 the price columns).
 */
public class WareCode implements Serializable {

    /**
     * Fixed serial id, so serialized instances stay readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String wareid;
    private String warename;
    private String wareno;
    private String brandname;
    private String typename;
    private String seasonName;
    private String imgName;
    private String units;
    private String enterSale;
    private String retailsale;
    private String sale1;
    private String sale2;
    private String sale3;
    private String sale4;
    private String sale5;
    private String colorid0;
    private String colorname;
    private String sizeid0;
    private String sizename;

    /**
     * Only these five fields are set here; prices, units, season, image, colour and size stay null
     * until their setters run.
     */
    public WareCode(String wareid, String warename, String wareno, String brandname, String typename) {
        this.wareid = wareid;
        this.warename = warename;
        this.wareno = wareno;
        this.brandname = brandname;
        this.typename = typename;
    }

    public String getWareid() {
        return wareid;
    }

    public String getWarename() {
        return warename;
    }

    public String getWareno() {
        return wareno;
    }

    public String getBrandname() {
        return brandname;
    }

    public String getRetailsale() {
        return retailsale;
    }

    /** The price of a customer's price type ("1" to "5"). */
    public String getSale(String pricetype) {
        // Puts the five columns in order so a position 0 to 4 selects sale1 to sale5.
        String[] sales = {sale1, sale2, sale3, sale4, sale5};
        // A null type or one that is not a single character falls back to "1"; otherwise its
        // position in "12345" is taken, so "3" gives 2 and reads sale3, while "7" gives -1.
        int i = "12345".indexOf(pricetype == null || pricetype.length() != 1 ? "1" : pricetype);
        // Math.max turns -1 into 0, so any unknown single character reads sale1 rather than
        // throwing.
        return sales[Math.max(i, 0)];
    }

    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setEnterSale(String enterSale) {
        this.enterSale = enterSale;
    }

    public void setRetailsale(String retailsale) {
        this.retailsale = retailsale;
    }

    public void setSale1(String sale1) {
        this.sale1 = sale1;
    }

    public void setSale2(String sale2) {
        this.sale2 = sale2;
    }

    public void setSale3(String sale3) {
        this.sale3 = sale3;
    }

    public void setSale4(String sale4) {
        this.sale4 = sale4;
    }

    public void setSale5(String sale5) {
        this.sale5 = sale5;
    }

    public void setColorid0(String colorid0) {
        this.colorid0 = colorid0;
    }

    public void setColorname(String colorname) {
        this.colorname = colorname;
    }

    public void setSizeid0(String sizeid0) {
        this.sizeid0 = sizeid0;
    }

    public void setSizename(String sizename) {
        this.sizename = sizename;
    }
}
