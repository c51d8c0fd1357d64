/*
 * Top-level reply shape: a status code and status text, both strings, plus the nested Data.
 */
package com.ElbeLor.Models;

/**
 * A whole RemitterDetails reply.
 */
public class RootObject {

    private String statuscode;
    private String status;
    /**
     * Stays null until setData runs, so check it before reading the remitter or beneficiaries.
     */
    private Data data;

    public String getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
