/*
 * Plain holder of a bank name and its IFSC code; both stay null until set, and BankDetails keeps a
 * list of these.
 */
package com.ElbeLor.Models;

/**
 * A bank and its IFSC code.
 */
public class BankData {

    private String bankname;
    private String ifsc;

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }
}
