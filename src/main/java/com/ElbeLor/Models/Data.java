/*
 * Holds one reply's remitter and beneficiary list behind getters and setters.
 */
package com.ElbeLor.Models;

import java.util.ArrayList;
import java.util.List;

/**
 * The remitter of the money-transfer screens and the beneficiaries.
 */
public class Data {
    private Remitter remitter;
    /**
     * Starts as an empty list rather than null; the getter returns this same list, so callers such
     * as the tests add rows to it directly.
     */
    private List<Beneficiary> beneficiary = new ArrayList<>();

    public Remitter getRemitter() {
        return remitter;
    }

    public void setRemitter(Remitter remitter) {
        this.remitter = remitter;
    }

    public List<Beneficiary> getBeneficiary() {
        return beneficiary;
    }

    public void setBeneficiary(List<Beneficiary> beneficiary) {
        this.beneficiary = beneficiary;
    }
}
