/*
 * Bean for one wallet history row; all six fields are Strings kept as set, so the amount and
 * balance carry whatever number formatting the reply used.
 */
package com.ElbeLor.Models;

/**
 * One row of the wallet transaction history.
 */
public class TransactionSummarryList {

    /**
     * The amount is text, for example "510.00" in the tests' wallet row for a 500 transfer with a
     * 10 surcharge.
     */
    private String amount;
    /**
     * The balance is text and is not recomputed from the amount here.
     */
    private String balance;
    /**
     * The type text is not mapped to credit or debit here.
     */
    private String transType;
    private String narration;
    private String transID;
    private String dateTime;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getNarration() {
        return narration;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }

    public String getTransID() {
        return transID;
    }

    public void setTransID(String transID) {
        this.transID = transID;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
