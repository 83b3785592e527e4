/*
 * Holds one row of string values: up to five sort keys, retail, twelve further value fields and
 * fixcurr. Nine constructors fill different subsets, and any field a constructor does not take
 * stays null; sort5 and fixcurr are reachable only through their setters. Every parameter is a
 * String, so the overloads differ only in how many arguments they take, and the compiler cannot
 * catch two values passed in swapped order. The class adds no behaviour beyond storage, and since
 * equals is not overridden, equality is object identity.
 */
package com.pelvarel.kaidanbao.bean;

import java.io.Serializable;

public class Jxchz implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after recompiling,
     * as long as the field layout stays compatible.
     */
    private static final long serialVersionUID = -8346517046471059891L;
    /**
     * The constructors fill sort keys from the left: a form that takes n sort keys sets sort1
     * through sort n and leaves the higher ones null.
     */
    private String sort1;
    private String sort2;
    private String sort3;
    private String sort4;
    private String retail;
    private String qichu;
    private String caigou;
    private String chushi;
    private String diaoru;
    private String panying;
    private String lingshou;
    private String jingxiao;
    private String diaochu;
    private String pankui;
    private String qimo;
    private String caigouth;
    private String jingxiaoth;
    private String sort5;
    private String fixcurr;

    public String getFixcurr() {
        return fixcurr;
    }

    public void setFixcurr(String fixcurr) {
        this.fixcurr = fixcurr;
    }

    /**
     * Fifteen arguments: two sort keys followed by all thirteen value fields; sort3, sort4, sort5
     * and fixcurr stay null.
     */
    public Jxchz(String sort1, String sort2, String retail, String qichu, String caigou, String chushi, String diaoru,
                 String panying, String lingshou, String jingxiao, String diaochu, String pankui, String qimo,
                 String caigouth, String jingxiaoth) {
        super();
        this.sort1 = sort1;
        this.sort2 = sort2;
        this.retail = retail;
        this.qichu = qichu;
        this.caigou = caigou;
        this.chushi = chushi;
        this.diaoru = diaoru;
        this.panying = panying;
        this.lingshou = lingshou;
        this.jingxiao = jingxiao;
        this.diaochu = diaochu;
        this.pankui = pankui;
        this.qimo = qimo;
        this.caigouth = caigouth;
        this.jingxiaoth = jingxiaoth;
    }

    /**
     * Fourteen arguments: like the fifteen-argument form but with only sort1, so sort2 through
     * sort5 and fixcurr stay null. Adding one argument at the front selects the fifteen-argument
     * overload instead, so the second value lands in sort2 rather than retail and every later
     * value shifts one field along.
     */
    public Jxchz(String sort1, String retail, String qichu, String caigou, String chushi, String diaoru,
                 String panying, String lingshou, String jingxiao, String diaochu, String pankui, String qimo,
                 String caigouth, String jingxiaoth) {
        super();
        this.sort1 = sort1;
        this.retail = retail;
        this.qichu = qichu;
        this.caigou = caigou;
        this.chushi = chushi;
        this.diaoru = diaoru;
        this.panying = panying;
        this.lingshou = lingshou;
        this.jingxiao = jingxiao;
        this.diaochu = diaochu;
        this.pankui = pankui;
        this.qimo = qimo;
        this.caigouth = caigouth;
        this.jingxiaoth = jingxiaoth;
    }

    /**
     * Sixteen arguments: three sort keys plus all thirteen value fields; sort4, sort5 and fixcurr
     * stay null.
     */
    public Jxchz(String sort1, String sort2, String sort3, String retail, String qichu, String caigou, String chushi,
                 String diaoru, String panying, String lingshou, String jingxiao, String diaochu, String pankui,
                 String qimo, String caigouth, String jingxiaoth) {
        super();
        this.sort1 = sort1;
        this.sort2 = sort2;
        this.sort3 = sort3;
        this.retail = retail;
        this.qichu = qichu;
        this.caigou = caigou;
        this.chushi = chushi;
        this.diaoru = diaoru;
        this.panying = panying;
        this.lingshou = lingshou;
        this.jingxiao = jingxiao;
        this.diaochu = diaochu;
        this.pankui = pankui;
        this.qimo = qimo;
        this.caigouth = caigouth;
        this.jingxiaoth = jingxiaoth;
    }

    /**
     * Six-argument short form: two sort keys with only retail, qichu, caigou and caigouth. The
     * other nine value fields stay null, as do sort3 to sort5 and fixcurr.
     */
    public Jxchz(String sort1, String sort2, String retail, String qichu, String caigou, String caigouth) {
        super();
        this.sort1 = sort1;
        this.sort2 = sort2;
        this.retail = retail;
        this.qichu = qichu;
        this.caigou = caigou;
        this.caigouth = caigouth;
    }

    /**
     * Five-argument short form: the six-argument one without sort2.
     */
    public Jxchz(String sort1, String retail, String qichu, String caigou, String caigouth) {
        super();
        this.sort1 = sort1;
        this.retail = retail;
        this.qichu = qichu;
        this.caigou = caigou;
        this.caigouth = caigouth;
    }

    /**
     * Leaves every field null, for filling through the setters.
     */
    public Jxchz() {
        super();
    }

    /**
     * Seven-argument short form: three sort keys with the same four value fields as the shorter
     * forms.
     */
    public Jxchz(String sort1, String sort2, String sort3, String retail, String qichu, String caigou, String caigouth) {
        super();
        this.sort1 = sort1;
        this.sort2 = sort2;
        this.sort3 = sort3;
        this.retail = retail;
        this.qichu = qichu;
        this.caigou = caigou;
        this.caigouth = caigouth;
    }

    /**
     * Eight-argument short form: four sort keys with retail, qichu, caigou and caigouth.
     */
    public Jxchz(String sort1, String sort2, String sort3, String sort4, String retail, String qichu, String caigou,
                 String caigouth) {
        super();
        this.sort1 = sort1;
        this.sort2 = sort2;
        this.sort3 = sort3;
        this.sort4 = sort4;
        this.retail = retail;
        this.qichu = qichu;
        this.caigou = caigou;
        this.caigouth = caigouth;
    }

    /**
     * Seventeen arguments, the widest form: four sort keys and all thirteen value fields, leaving
     * only sort5 and fixcurr null.
     */
    public Jxchz(String sort1, String sort2, String sort3, String sort4, String retail, String qichu, String caigou,
                 String chushi, String diaoru, String panying, String lingshou, String jingxiao, String diaochu,
                 String pankui, String qimo, String caigouth, String jingxiaoth) {
        super();
        this.sort1 = sort1;
        this.sort2 = sort2;
        this.sort3 = sort3;
        this.sort4 = sort4;
        this.retail = retail;
        this.qichu = qichu;
        this.caigou = caigou;
        this.chushi = chushi;
        this.diaoru = diaoru;
        this.panying = panying;
        this.lingshou = lingshou;
        this.jingxiao = jingxiao;
        this.diaochu = diaochu;
        this.pankui = pankui;
        this.qimo = qimo;
        this.caigouth = caigouth;
        this.jingxiaoth = jingxiaoth;
    }

    public String getSort1() {
        return sort1;
    }

    public void setSort1(String sort1) {
        this.sort1 = sort1;
    }

    public String getRetail() {
        return retail;
    }

    public void setRetail(String retail) {
        this.retail = retail;
    }

    public String getQichu() {
        return qichu;
    }

    public void setQichu(String qichu) {
        this.qichu = qichu;
    }

    public String getCaigou() {
        return caigou;
    }

    public void setCaigou(String caigou) {
        this.caigou = caigou;
    }

    public String getChushi() {
        return chushi;
    }

    public void setChushi(String chushi) {
        this.chushi = chushi;
    }

    public String getDiaoru() {
        return diaoru;
    }

    public void setDiaoru(String diaoru) {
        this.diaoru = diaoru;
    }

    public String getPanying() {
        return panying;
    }

    public void setPanying(String panying) {
        this.panying = panying;
    }

    public String getLingshou() {
        return lingshou;
    }

    public void setLingshou(String lingshou) {
        this.lingshou = lingshou;
    }

    public String getJingxiao() {
        return jingxiao;
    }

    public void setJingxiao(String jingxiao) {
        this.jingxiao = jingxiao;
    }

    public String getDiaochu() {
        return diaochu;
    }

    public void setDiaochu(String diaochu) {
        this.diaochu = diaochu;
    }

    public String getPankui() {
        return pankui;
    }

    public void setPankui(String pankui) {
        this.pankui = pankui;
    }

    public String getQimo() {
        return qimo;
    }

    public void setQimo(String qimo) {
        this.qimo = qimo;
    }

    public String getSort2() {
        return sort2;
    }

    public void setSort2(String sort2) {
        this.sort2 = sort2;
    }

    public String getSort3() {
        return sort3;
    }

    public void setSort3(String sort3) {
        this.sort3 = sort3;
    }

    public String getSort4() {
        return sort4;
    }

    public void setSort4(String sort4) {
        this.sort4 = sort4;
    }

    public String getCaigouth() {
        return caigouth;
    }

    public String getSort5() {
        return sort5;
    }

    public void setSort5(String sort5) {
        this.sort5 = sort5;
    }

    public void setCaigouth(String caigouth) {
        this.caigouth = caigouth;
    }

    public String getJingxiaoth() {
        return jingxiaoth;
    }

    public void setJingxiaoth(String jingxiaoth) {
        this.jingxiaoth = jingxiaoth;
    }

}
