/*
 * Bean for one recharge plan; apart from the int id, every field is a String kept exactly as set,
 * so amounts and validity have to be parsed by whoever sorts or sums plans.
 */
package com.ElbeLor.Models;

/**
 * One tariff plan of an operator and circle.
 */
public class TariffPlanList {

    /**
     * The only numeric field; it reads 0 when never set, which can't be told apart from a real id
     * of 0.
     */
    private int id;
    /**
     * Operator and circle ids are strings here, unlike id, so compare them with equals rather than
     * ==.
     */
    private String operatorID;
    private String circleId;
    /**
     * The amount is text, and sorting plans by it as text puts "99" after "199".
     */
    private String rechargeAmount;
    private String rechargeTalktime;
    private String rechargeValidity;
    /**
     * The short and long descriptions are separate fields; neither is derived from the other.
     */
    private String rechargeShortDesc;
    private String rechargeLongDesc;
    /**
     * The type is free text; no fixed set of plan types is checked here.
     */
    private String rechargeType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOperatorID() {
        return operatorID;
    }

    public void setOperatorID(String operatorID) {
        this.operatorID = operatorID;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getRechargeTalktime() {
        return rechargeTalktime;
    }

    public void setRechargeTalktime(String rechargeTalktime) {
        this.rechargeTalktime = rechargeTalktime;
    }

    public String getRechargeValidity() {
        return rechargeValidity;
    }

    public void setRechargeValidity(String rechargeValidity) {
        this.rechargeValidity = rechargeValidity;
    }

    public String getRechargeShortDesc() {
        return rechargeShortDesc;
    }

    public void setRechargeShortDesc(String rechargeShortDesc) {
        this.rechargeShortDesc = rechargeShortDesc;
    }

    public String getRechargeLongDesc() {
        return rechargeLongDesc;
    }

    public void setRechargeLongDesc(String rechargeLongDesc) {
        this.rechargeLongDesc = rechargeLongDesc;
    }

    public String getRechargeType() {
        return rechargeType;
    }

    public void setRechargeType(String rechargeType) {
        this.rechargeType = rechargeType;
    }
}
