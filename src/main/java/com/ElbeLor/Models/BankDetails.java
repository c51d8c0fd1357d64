package com.ElbeLor.Models;

import java.util.List;

/**
 * The banks of a GetIFSCCode reply.
 */
public class BankDetails {
    private List<BankData> data;

    public List<BankData> getData() {
        return data;
    }

    public void setData(List<BankData> data) {
        this.data = data;
    }
}
