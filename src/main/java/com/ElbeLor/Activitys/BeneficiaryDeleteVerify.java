package com.ElbeLor.Activitys;

/**
 * Confirms a beneficiary's deletion with the OTP that the delete request sent; on success the
 * screen closes and the beneficiary list reloads.
 */
public class BeneficiaryDeleteVerify extends RegistrationVerify {

    @Override
    protected String validateMethod() {
        return "BeneficiaryDeleteValidate";
    }
}
