/*
 * Holds one line of a note as strings with plain accessors; PrinterUtil sums amount and curr over
 * a list of these and prints colour and size according to the grouping mode.
 */
package com.pelvarel.kaidanbao.bean;

import java.io.Serializable;

/**
 * A note line: ware, colour and size (ids and names), quantity, list price (price0), discount,
 * price and money (curr); all text.
 */
public class Wareoutm implements Serializable {

    /**
     * Fixed serial id so a serialized line keeps its form.
     */
    private static final long serialVersionUID = 1L;
    private String wareid;
    private String wareno;
    private String warename;
    private String colorid;
    private String color;
    private String sizeid;
    private String size;
    /**
     * Text, summed with ArithUtils.add where empty counts as zero; curr is likewise stored as
     * given and not computed from amount and price here.
     */
    private String amount;
    /**
     * The list price, printed with the discount only when the quote setting is "2".
     */
    private String price0;
    private String discount;
    private String price;
    private String curr;

    public String getWareid() {
        return wareid;
    }

    public void setWareid(String wareid) {
        this.wareid = wareid;
    }

    public String getWareno() {
        return wareno;
    }

    public void setWareno(String wareno) {
        this.wareno = wareno;
    }

    public String getWarename() {
        return warename;
    }

    public void setWarename(String warename) {
        this.warename = warename;
    }

    public String getColorid() {
        return colorid;
    }

    public void setColorid(String colorid) {
        this.colorid = colorid;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSizeid() {
        return sizeid;
    }

    public void setSizeid(String sizeid) {
        this.sizeid = sizeid;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPrice0() {
        return price0;
    }

    public void setPrice0(String price0) {
        this.price0 = price0;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurr() {
        return curr;
    }

    public void setCurr(String curr) {
        this.curr = curr;
    }

    /** The line as a note screen lists it. */
    @Override
    public String toString() {
        // For ware A01 Shirt, colour Red, size M, amount 2, price 50 and money 100 this gives "A01
        // Shirt  Red/M" then "2 × 50 = 100" on the next line; an unset field shows as null.
        return wareno + " " + warename + "  " + color + "/" + size + "\n" + amount + " × " + price + " = " + curr;
    }
}
