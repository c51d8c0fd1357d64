/*
 * Shows the company's contact details, fetched from the server once when the screen opens.
 * onCreate first calls bindViews, which reads the stored credentials, the endpoint and the
 * progress HUD. It then wraps a GetCompanyDetails call as a JSON string under the "Request" form
 * field and posts it through the inherited execute. The base activity calls back onResponseHandler
 * or onErrorHandler, and both dismiss the HUD. A good response fills the text views; an error
 * entry or a failed request shows a Snackbar. onResume registers the screen for connectivity
 * changes and warns when it is offline.
 */
package com.ElbeLor.Activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ElbeLor.Controller.AppController;
import com.ElbeLor.R;
import com.ElbeLor.Services.ConnectivityReceiver;
import com.ElbeLor.Utils.BaseActivity;
import com.ElbeLor.Utils.PrefManager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private Toolbar toolbar;
    private TextView txtCompanyName, txtMobile, txtAddress, txtFax, txtWebsite, txtEmail;
    private ImageView logoImg;
    private JSONArray arr;
    private JSONObject obj, companyParam;
    private String requestURL, UserID, Password;
    private HashMap<String, String> params;
    private KProgressHUD hud;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        // Must run first: it assigns prefManager, hud, requestURL, UserID and Password, which the
        // log line and the request below all read.
        bindViews();

        Log.e("imag", prefManager.getKeyComLogo());

        try {
            // The server gets a single form field whose JSON value names the operation in
            // MethodName and carries the credentials and reseller id.
            companyParam = new JSONObject();

            companyParam.put("MethodName", "GetCompanyDetails");
            companyParam.put("UserID", UserID);
            companyParam.put("Password", Password);
            companyParam.put("ResellerID", AppController.ResellerID);
            params = new HashMap<>();
            params.put("Request", companyParam.toString());
            Log.d("GetCompanyDetails", requestURL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shown just before posting; onResponseHandler and onErrorHandler each dismiss it.
        hud.show();
        // This screen makes only this one request, so the handlers below do not branch on the tag.
        execute(Request.Method.POST, requestURL, params, "getCompanyDetails");
    }

    private void bindViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        txtCompanyName = (TextView) findViewById(R.id.company_name);
        txtMobile = (TextView) findViewById(R.id.mobile_number);
        txtFax = (TextView) findViewById(R.id.fax_no);
        txtAddress = (TextView) findViewById(R.id.address);
        txtWebsite = (TextView) findViewById(R.id.web_address);
        txtEmail = (TextView) findViewById(R.id.email_id);
        logoImg = (ImageView) findViewById(R.id.company_logo);

        //init progress dialog
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        // Every request from this screen posts to this one endpoint; MethodName in the body picks
        // the operation.
        requestURL = AppController.domainName;

        prefManager = new PrefManager(getApplicationContext());
        // The stored profile map supplies the userId and password keys sent with each request.
        HashMap<String, String> profile = prefManager.getUserDetails();

        UserID = profile.get("userId");
        Password = profile.get("password");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
        // At resume only the offline state is reported; later changes arrive through the
        // registered listener.
        if (!ConnectivityReceiver.isConnected()) {
            onNetworkConnectionChanged(ConnectivityReceiver.isConnected());
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.toolbar), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);

            // Changing message text color
            View sRoot = snackbar.getView();
            // Finds the message view inside the Snackbar by the design library's snackbar_text id
            // so its colour can be changed.
            TextView tv = (TextView) sRoot.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);

            snackbar.show();
        }
    }

    @Override
    public void onResponseHandler(@NonNull String response, String tag) {
        Log.d("response", response);
        hud.dismiss();

        try {
            // The reply is a JSON array, and each entry is handled in order. If several entries
            // have Status "0", the last one's values remain in the views.
            arr = new JSONArray(response);

            for (int i = 0; i < arr.length(); i++) {

                obj = arr.getJSONObject(i);

                // Status "0" marks success; any other value shows that entry's error text.
                if (obj.getString("Status").equals("0")) {

                    txtCompanyName.setText(obj.getString("CompanyName"));
                    txtMobile.setText(obj.getString("Mobile"));
                    txtEmail.setText(obj.getString("Email"));
                    txtFax.setText(obj.getString("Fax"));
                    txtWebsite.setText(obj.getString("Website"));

                    // Drops carriage returns and line feeds so the address reads as one run, e.g.
                    // "Road 1\r\nCity" becomes "Road 1City".
                    txtAddress.setText(obj.getString("Address").replace("\r", "").replace("\n", ""));

                } else {

                    // The error key contains a space and must match the server's key exactly.
                    Snackbar.make(findViewById(R.id.toolbar), obj.getString("Error Description"), Snackbar.LENGTH_LONG)
                            .show();
                }
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key only prints a trace; any views set before the
            // failure keep their new text.
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorHandler(VolleyError error, String tag) {
        hud.dismiss();
        // Every Volley failure shows this same message; only the tag is logged.
        Snackbar.make(findViewById(R.id.toolbar), "Connection Timeout Error !Connect After Some Time", Snackbar.LENGTH_LONG)
                .show();
        Log.e("Volley Error", tag);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
