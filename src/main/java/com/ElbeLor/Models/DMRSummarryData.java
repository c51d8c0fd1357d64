/*
 * Plain bean for one summary row; DMRSummarryAdapter reads every field and prints it as stored.
 */
package com.ElbeLor.Models;

/**
 * One money transfer of the DMR transaction summary.
 */
public class DMRSummarryData {

    /**
     * The amounts are text, not numbers, so they are never parsed or rounded; the adapter puts
     * them after a label and the rupee sign unchanged.
     */
    private String totalAmount;
    private String netAmount;
    private String surchargeAmount;
    private String narration;
    private String response;
    private String status;

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(String netAmount) {
        this.netAmount = netAmount;
    }

    public String getSurchargeAmount() {
        return surchargeAmount;
    }

    public void setSurchargeAmount(String surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    public String getNarration() {
        return narration;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
