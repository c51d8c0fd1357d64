/*
 * Mutable bean with one String field per beneficiary attribute and a getter and setter for each.
 * Nothing is checked or converted, so values stay as the server's text.
 */
package com.ElbeLor.Models;

/**
 * A payee of a remitter as RemitterDetails returns it; status "0" is not yet verified.
 */
public class Beneficiary {

    /**
     * Kept as text, so an identifier with leading zeros keeps them.
     */
    private String id;
    private String name;
    private String mobile;
    private String account;
    private String bank;
    private String ifsc;
    private String imps;
    /**
     * A String, so compare it with equals, as in "0".equals(getStatus()), never with ==.
     */
    private String status;
    /**
     * These three last-success fields are stored apart from name and imps; setting one never
     * changes the others.
     */
    private String lastSuccessDate;
    private String lastSuccessName;
    private String lastSuccessImps;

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

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getImps() {
        return imps;
    }

    public void setImps(String imps) {
        this.imps = imps;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLastSuccessDate() {
        return lastSuccessDate;
    }

    public void setLastSuccessDate(String lastSuccessDate) {
        this.lastSuccessDate = lastSuccessDate;
    }

    public String getLastSuccessName() {
        return lastSuccessName;
    }

    public void setLastSuccessName(String lastSuccessName) {
        this.lastSuccessName = lastSuccessName;
    }

    public String getLastSuccessImps() {
        return lastSuccessImps;
    }

    public void setLastSuccessImps(String lastSuccessImps) {
        this.lastSuccessImps = lastSuccessImps;
    }
}
