/*
 * Bean for one slab row in which every field, including the bounds and the amount, is a String, so
 * any range check or arithmetic has to parse them first.
 */
package com.ElbeLor.Models;

/**
 * One surcharge slab row of the table on the money-transfer screen.
 */
public class SurchargeData {

    private String id;
    private String packageid;
    private String sno;
    /**
     * The flat-or-not flag is kept as text; its values are not interpreted here.
     */
    private String isFlat;
    /**
     * The start and end bounds are strings, and comparing them as text puts "100" before "20", so
     * compare them only after parsing.
     */
    private String startval;
    private String endval;
    /**
     * The surcharge is held as text and returned as set, with no rounding or formatting.
     */
    private String surcharge;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPackageid() {
        return packageid;
    }

    public void setPackageid(String packageid) {
        this.packageid = packageid;
    }

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public String getIsFlat() {
        return isFlat;
    }

    public void setIsFlat(String isFlat) {
        this.isFlat = isFlat;
    }

    public String getStartval() {
        return startval;
    }

    public void setStartval(String startval) {
        this.startval = startval;
    }

    public String getEndval() {
        return endval;
    }

    public void setEndval(String endval) {
        this.endval = endval;
    }

    public String getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(String surcharge) {
        this.surcharge = surcharge;
    }
}
