/*
 * Plain bean for a remitter's profile and transfer limits: the text fields are stored as given,
 * and the two limits are ints, read and written only through the getters and setters.
 */
package com.ElbeLor.Models;

/**
 * A money-transfer sender as RemitterDetails returns it.
 */
public class Remitter {

    private String id;
    private String name;
    /**
     * The mobile number is a String, so any leading zeros survive.
     */
    private String mobile;
    private String address;
    /**
     * The pincode is text as well, with no length or digit check.
     */
    private String pincode;
    private String city;
    private String state;
    /**
     * The KYC status string is kept as received; nothing here interprets it.
     */
    private String kycstatus;
    /**
     * The limits are whole numbers, so a fractional amount can't be held here, and each reads 0
     * until it is set.
     */
    private int consumedlimit;
    /**
     * The remaining limit is stored independently; nothing here keeps consumed plus remaining
     * equal to any total.
     */
    private int remaininglimit;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getKycstatus() {
        return kycstatus;
    }

    public void setKycstatus(String kycstatus) {
        this.kycstatus = kycstatus;
    }

    public int getConsumedlimit() {
        return consumedlimit;
    }

    public void setConsumedlimit(int consumedlimit) {
        this.consumedlimit = consumedlimit;
    }

    public int getRemaininglimit() {
        return remaininglimit;
    }

    public void setRemaininglimit(int remaininglimit) {
        this.remaininglimit = remaininglimit;
    }
}
