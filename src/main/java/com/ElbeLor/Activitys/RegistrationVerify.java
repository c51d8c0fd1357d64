/*
 * Checks a beneficiary OTP against the money-transfer API, and can ask for a fresh OTP first. Each
 * request is built by otpRequest from the stored credentials and the remitter and beneficiary IDs
 * taken from the extras, then posted by send under a tag. The API method for the check comes from
 * validateMethod, which BeneficiaryDeleteVerify overrides, so one screen serves both registration
 * and deletion. onResponseHandler closes the screen only after a successful check; a successful
 * resend just shows its status.
 */
package com.ElbeLor.Activitys;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ElbeLor.Controller.AppController;
import com.ElbeLor.R;
import com.ElbeLor.Services.ConnectivityReceiver;
import com.ElbeLor.Utils.BaseActivity;
import com.ElbeLor.Utils.PrefManager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies a beneficiary with the OTP sent for it. With the extra Verify = "VerifyNow" a fresh OTP
 * is asked for first. On success the screen closes and the beneficiary list reloads.
 */
public class RegistrationVerify extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private KProgressHUD hud;
    private TextInputEditText edtOtp;
    /**
     * Filled by bindViews and onCreate before any request is built; otpRequest copies all four
     * into each request.
     */
    private String UserID, Password, remitterId, beneficiaryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_verify);
        // bindViews must run first: it creates the HUD and loads the credentials that send and
        // otpRequest use, and the resend below may fire right away.
        bindViews();
        Bundle bundle = getIntent().getExtras();
        beneficiaryId = bundle.getString("BeneficiaryId");
        remitterId = bundle.getString("RemitterId");
        // The literal is compared first, so a missing Verify extra simply skips the resend.
        if ("VerifyNow".equals(bundle.getString("Verify"))) {
            send(otpRequest("BeneficiaryResendOTP"), "resendOtp");
        }

        FancyButton btnVerify = findViewById(R.id.btn_verify_otp);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String otp = edtOtp.getText().toString().trim();
                // An empty or all-space entry is refused here and nothing is sent.
                if (TextUtils.isEmpty(otp)) {
                    edtOtp.setError("Enter OTP");
                } else {
                    // validateMethod is read on every tap, so when this runs as
                    // BeneficiaryDeleteVerify the request carries that subclass's method name.
                    JSONObject json = otpRequest(validateMethod());
                    try {
                        json.put("OTP", otp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    send(json, "validateOtp");
                }
            }
        });
    }

    /**
     * The DMR API method that checks the OTP.
     */
    protected String validateMethod() {
        // Sent as MethodName together with the OTP; overriding this is all a subclass does to
        // reuse the screen.
        return "BeneficiaryRegistrationValidate";
    }

    private void bindViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText("OTP Verification");
        edtOtp = findViewById(R.id.input_otp);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        HashMap<String, String> user = new PrefManager(getApplicationContext()).getUserDetails();
        UserID = user.get("userId");
        Password = user.get("password");
    }

    /**
     * Builds the fields that every request shares; callers add what differs, such as the OTP.
     */
    private JSONObject otpRequest(String methodName) {
        JSONObject json = new JSONObject();
        try {
            json.put("MethodName", methodName);
            json.put("UserID", UserID);
            json.put("Password", Password);
            json.put("RemitterID", remitterId);
            json.put("BeneficiaryID", beneficiaryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void send(JSONObject json, String tag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Request", json.toString());
        // The HUD stays up until onResponseHandler or onErrorHandler dismisses it.
        hud.show();
        // DMR_Url is built by AppController from the api_base_url setting when the app starts.
        execute(Request.Method.POST, AppController.DMR_Url, params, tag);
    }

    @Override
    public void onResponseHandler(String response, String tag) throws JSONException {
        hud.dismiss();
        JSONObject res = new JSONObject(response);
        // statuscode TXN is success. Any other code shows the server's status text in a Snackbar
        // and keeps the screen open for another try.
        if (res.getString("statuscode").equals("TXN")) {
            Toast.makeText(this, res.getString("status"), Toast.LENGTH_SHORT).show();
            // Only the check's tag closes the screen; after a successful resendOtp the user still
            // has to enter the new code.
            if (tag.equals("validateOtp")) {
                finish();
            }
        } else {
            Snackbar.make(findViewById(R.id.toolbar), res.getString("status"), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onErrorHandler(VolleyError error, String tag) {
        hud.dismiss();
        Snackbar.make(findViewById(R.id.toolbar), "Connection Timeout Error !Connect After Some Time", Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Claims the shared connectivity listener each time this screen comes back to the front,
        // then checks once.
        AppController.getInstance().setConnectivityListener(this);
        if (!ConnectivityReceiver.isConnected()) {
            onNetworkConnectionChanged(false);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            ConnectivityReceiver.showNotConnected(findViewById(R.id.toolbar));
        }
    }
}
