/*
 * Plain bean in which every field is a String, stored and returned unchanged, so dates and
 * statuses keep whatever text the reply carried and callers do any parsing.
 */
package com.ElbeLor.Models;

/**
 * One raised dispute.
 */
public class RaiseDisputeSummaryList {

    private String transID;
    /**
     * Date and time are kept as one text value; no format is enforced here.
     */
    private String dateTime;
    private String disputeRemark;
    private String message;
    /**
     * The status text is kept as received; no set of allowed values is checked.
     */
    private String disputeStatus;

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

    public String getDisputeRemark() {
        return disputeRemark;
    }

    public void setDisputeRemark(String disputeRemark) {
        this.disputeRemark = disputeRemark;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDisputeStatus() {
        return disputeStatus;
    }

    public void setDisputeStatus(String disputeStatus) {
        this.disputeStatus = disputeStatus;
    }
}
