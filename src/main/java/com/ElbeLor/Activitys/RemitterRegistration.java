/*
 * Registers a new remitter from a mobile number, a name and a six-digit pincode, then looks that
 * remitter up and hands the parsed result to the tab screen. The submit button checks the three
 * fields in order and stops at the first failure, then posts a RemitterRegistration request. A
 * "TXN" reply chains a RemitterDetails request. That second reply either restarts this screen or
 * fills AppController.dataObj and opens ScrollableTabsActivity. Both requests share the stored
 * credentials, the endpoint in requestURL and one progress HUD, which each reply dismisses and the
 * chained request shows again. The mobile field can also be filled from a picked contact, asking
 * for contacts permission first when needed.
 */
package com.ElbeLor.Activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ElbeLor.Controller.AppController;
import com.ElbeLor.Models.Beneficiary;
import com.ElbeLor.Models.Data;
import com.ElbeLor.Models.Remitter;
import com.ElbeLor.Models.RootObject;
import com.ElbeLor.R;
import com.ElbeLor.Services.ConnectivityReceiver;
import com.ElbeLor.Utils.BaseActivity;
import com.ElbeLor.Utils.CustomEditText;
import com.ElbeLor.Utils.DrawableClickListener;
import com.ElbeLor.Utils.PrefManager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag strings passed to execute are the same strings switched on in onResponseHandler, so a
 * new request type needs a matching case there.
 */
public class RemitterRegistration extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private KProgressHUD hud;

    private Toolbar toolbar;
    /**
     * Replaced with a fresh list on every details reply, so it holds only the latest remitter's
     * beneficiaries; this is the list passed to Data.setBeneficiary.
     */
    public ArrayList<Beneficiary> beneficiaryList = new ArrayList<>();
    private CustomEditText edtMobileNumber;
    private EditText edtName,edtPincode;
    /**
     * mobileNo is set from the intent extra or from the field at submit time; validateMobile and
     * the chained details request both read it, so it must be set before either runs.
     */
    private String mobileNo,userName,pinCode;
    private FancyButton btn_submit;
    /**
     * Request code for the contact picker. It has the same value, 1, as the permission request
     * code, and the two are told apart only because they arrive in different callbacks.
     */
    public static final int PICK_CONTACT = 1;
    /**
     * Holds the picked contact's URI between onActivityResult and onRequestPermissionsResult, so
     * the lookup can still run once the user grants access.
     */
    private Uri contactData;
    private static final int PERMISSIONS_REQUEST_READ_CONTACT = 1;
    /**
     * Loaded from PrefManager in bindViews and sent with every request from this screen.
     */
    private String UserID,Password;

    private String requestURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remitter_registration);
        bindViews();
        // Runs after bindViews, because edtMobileNumber is null until then; a "MobileNo" extra
        // pre-fills the number field.
        Bundle bundle=getIntent().getExtras();
        if (bundle!=null&&bundle.containsKey("MobileNo")){
         mobileNo=bundle.getString("MobileNo");
            edtMobileNumber.setText(mobileNo);
        }

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read again on every tap, so edits made after pre-filling are the
                // ones validated and sent.
                mobileNo = edtMobileNumber.getText().toString();
                if (validateMobile()){
                    userName=edtName.getText().toString();
                    if (!TextUtils.isEmpty(userName)) {
                        pinCode=edtPincode.getText().toString().trim();
                        // The pincode is trimmed first, so " 123456 " passes as six characters;
                        // only its length is checked here.
                        if (!TextUtils.isEmpty(pinCode)&&pinCode.length()==6){
                            JSONObject json = new JSONObject();
                            try {
                                json.put("MethodName", "RemitterRegistration");
                                json.put("UserID",UserID);
                                json.put("Password", Password);
                                json.put("Mobile", mobileNo);
                                json.put("Name", userName);
                                json.put("Pincode", pinCode);
                                // The whole JSON body goes out as one string under the form key
                                // "Request".
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("Request", json.toString());
                                hud.show();
                                // The HUD shown just before is dismissed in onResponseHandler or
                                // onErrorHandler; the "RemitterRegistration" tag selects the first
                                // case there.
                                execute(Request.Method.POST, requestURL, params, "RemitterRegistration");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            edtPincode.setError("Enter 6 Digit Pincode");
                        }
                    }else {
                        edtName.setError("Enter Full Name");
                    }

                }
            }
        });

        // Only a tap on the right-hand drawable of the mobile field opens the contact picker; taps
        // at other positions are ignored.
        edtMobileNumber.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        Intent getContact = new Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(getContact, PICK_CONTACT);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Reads the mobileNo field rather than the EditText, so callers must copy the text into
     * mobileNo first. Empty input, or anything PhoneNumberUtils.isGlobalPhoneNumber rejects, puts
     * an error on the field and returns false.
     */
    private boolean validateMobile(){
        if (TextUtils.isEmpty(mobileNo) || !PhoneNumberUtils.isGlobalPhoneNumber(mobileNo)){
            edtMobileNumber.setError("Enter a Valid Mobile Number");
        }else {
            return true;
        }
        return false;

    }

    @Override
    public void onResponseHandler(String response, String tag) {
        // Dismissed before any parsing, so the spinner stops even when the JSON is malformed; the
        // success branch shows it again for the chained request.
        hud.dismiss();
        switch (tag){
            case "RemitterRegistration":
                JSONObject res = null;
                try {
                    res = new JSONObject(response);
                    // Any statuscode other than "TXN" counts as a failure, and its status text is
                    // shown in a Snackbar. A missing key throws, and the exception is only logged.
                    if (res.getString("statuscode").equals("TXN")){
                        Toast.makeText(this, res.getString("status"), Toast.LENGTH_SHORT).show();
                        // A failed put here is caught locally, so the details request is still
                        // sent with whatever fields were already added.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("MethodName", "RemitterDetails");
                            json.put("UserID",UserID);
                            json.put("Password", Password);
                            json.put("Mobile", mobileNo);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("Request", json.toString());
                        hud.show();
                        // The tag is "GetRemitterDetails" even though the method name is
                        // "RemitterDetails"; the tag only picks the case below. The request reuses
                        // mobileNo from the registration tap.
                        execute(Request.Method.POST, requestURL, params, "GetRemitterDetails");
                    }else {
                        Snackbar.make(findViewById(R.id.toolbar), res.getString("status"), Snackbar.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "GetRemitterDetails":
                try {
                    res = new JSONObject(response);
                    // "RNF" opens a new instance of this activity with no extras and finishes the
                    // current one, instead of moving on to the tabs.
                    if (res.getString("statuscode").equals("RNF")){
                        Intent myIntent = new Intent(RemitterRegistration.this,RemitterRegistration.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(myIntent);
                        this.finish();
                    }else {
                        Remitter remitter=new Remitter();
                        Data data=new Data();
                        RootObject rootObject=new RootObject();

                        // getJSONObject, getString and getJSONArray throw JSONException when a key
                        // is missing. That abandons the rest of the parse and leaves the HUD
                        // hidden with no message shown.
                        JSONObject j=res.getJSONObject("data");
                        //remitter
                        JSONObject remit=j.getJSONObject("remitter");
                        remitter.setId(remit.getString("id"));
                        remitter.setName(remit.getString("name"));
                        remitter.setMobile(remit.getString("mobile"));
                        remitter.setAddress(remit.getString("address"));
                        remitter.setPincode(remit.getString("pincode"));
                        remitter.setCity(remit.getString("city"));
                        remitter.setState(remit.getString("state"));
                        remitter.setKycstatus(remit.getString("kycstatus"));
                        // The limits are read with getInt, which also accepts numeric strings but
                        // truncates a decimal value, so 12.5 becomes 12.
                        remitter.setConsumedlimit(remit.getInt("consumedlimit"));
                        remitter.setRemaininglimit(remit.getInt("remaininglimit"));
                        data.setRemitter(remitter);
                        //Beneficiary
                        JSONArray bjsonArray = j.getJSONArray("beneficiary");
                        // Each lookup lists only its own remitter's beneficiaries.
                        beneficiaryList = new ArrayList<>();
                        // isNull(0) is true both for an empty array and for a JSON null first
                        // entry. In either case no beneficiaries are parsed and setBeneficiary is
                        // never called.
                        if(!bjsonArray.isNull(0)) {
                            for (int i = 0; i < bjsonArray.length(); i++) {
                                JSONObject bobject = bjsonArray.getJSONObject(i);

                                Beneficiary beneficiary = new Beneficiary();
                                beneficiary.setId(bobject.getString("id"));
                                beneficiary.setName(bobject.getString("name"));
                                beneficiary.setMobile(bobject.getString("mobile"));
                                beneficiary.setAccount(bobject.getString("account"));
                                beneficiary.setBank(bobject.getString("bank"));
                                beneficiary.setIfsc(bobject.getString("ifsc"));
                                beneficiary.setImps(bobject.getString("imps"));
                                beneficiary.setStatus(bobject.getString("status"));
                                beneficiary.setLastSuccessDate(bobject.getString("last_success_date"));
                                beneficiary.setLastSuccessName(bobject.getString("last_success_name"));
                                beneficiary.setLastSuccessImps(bobject.getString("last_success_imps"));

                                beneficiaryList.add(beneficiary);
                            }
                            data.setBeneficiary(beneficiaryList);
                        }
                            // The parsed data leaves this screen only through the static
                            // AppController.dataObj, whether or not any beneficiaries were found;
                            // the intent below carries no extras.
                            AppController.dataObj=data;

                        // rootObject is filled in, but here it is used only for the toast text.
                        rootObject.setStatuscode(res.getString("statuscode"));
                        rootObject.setStatus(res.getString("status"));
                        rootObject.setData(data);
                        Toast.makeText(this,rootObject.getStatus(), Toast.LENGTH_SHORT).show();
                        // Uses the same guard as above, so get(0) runs only when a first
                        // beneficiary was parsed.
                        if (!bjsonArray.isNull(0))
                        Log.d("Beneficiary",data.getBeneficiary().get(0).getName());

                        // Unlike the RNF branch, this branch does not call finish().
                        Intent myIntent = new Intent(RemitterRegistration.this,ScrollableTabsActivity.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(myIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Any failure of either request ends up here. The same timeout message is shown whatever the
     * error's cause, and nothing is retried.
     */
    @Override
    public void onErrorHandler(VolleyError error, String tag) {
        hud.dismiss();
        Snackbar.make(findViewById(R.id.toolbar), "Connection Timeout Error !Connect After Some Time", Snackbar.LENGTH_LONG).show();
    }


    /**
     * Called once from onCreate before anything reads the views. It wires the toolbar back arrow
     * to finish() and sets up the shared HUD, the endpoint and the credentials.
     */
    private void bindViews() {
        /*****************
         * ToolBar
         *******************/
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        PrefManager prefManager=new PrefManager(getApplicationContext());

        // Both requests from this screen go to AppController.DMR_Url.
        requestURL= AppController.DMR_Url;
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        edtMobileNumber=(CustomEditText) findViewById(R.id.input_mobile_number);
        edtName=(EditText) findViewById(R.id.input_name);
        edtPincode=(EditText) findViewById(R.id.input_pincode);
        btn_submit = (FancyButton) findViewById(R.id.btn_submit);
        // A missing preference key leaves UserID or Password null, and JSONObject.put with a null
        // value removes the key rather than adding it.
        HashMap<String, String> userDetails = prefManager.getUserDetails();

        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
    }


    /**
     * Registers this activity as the connectivity listener each time it comes to the front. When
     * the device is already offline it calls the handler directly, so the warning appears without
     * waiting for a change.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
        if (!ConnectivityReceiver.isConnected()) {
            onNetworkConnectionChanged(ConnectivityReceiver.isConnected());
        }
    }

    /**
     * Only the offline case shows anything; the Snackbar text is made white by finding the support
     * library's snackbar_text view.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.toolbar), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }

    }

    /**
     * A picker result is ignored unless it returns RESULT_OK. Permission is checked only after a
     * contact is picked, and getContact runs here when access is already granted, or later from
     * onRequestPermissionsResult.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == RESULT_OK) {
                    contactData = data.getData();
                    if (ContextCompat.checkSelfPermission(RemitterRegistration.this,
                            Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(RemitterRegistration.this,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                PERMISSIONS_REQUEST_READ_CONTACT);
                    } else {
                        getContact(contactData);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACT:
                // An empty grantResults array, which an interrupted request produces, counts as
                // denied, and the picked contact is dropped.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getContact(contactData);
                }
                break;
        }
    }


    /**
     * Resolves the picked contact URI to one phone number. It reads the contact's _ID and
     * HAS_PHONE_NUMBER, then queries the phone table for rows whose CONTACT_ID equals that id.
     */
    private void getContact(Uri data) {
        Cursor cursor = getContentResolver().query(data, null, null, null, null);
        if (cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String hasnumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            // HAS_PHONE_NUMBER is "1" when the contact has at least one number; any other value
            // leaves the field unchanged.
            if (hasnumber.equalsIgnoreCase("1")) {
                Cursor numbers = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                // When the contact has several numbers, only the first matching row is used.
                numbers.moveToFirst();
                String num = numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Strips "+91", dashes and spaces, so "+91 12345-67890" becomes "1234567890";
                // other characters, such as parentheses, stay.
                num=num.replace("+91","");
                num=num.replace("-","");
                num=num.replace(" ","");
                edtMobileNumber.setText(num);
                numbers.close();
            }
        }
        cursor.close();
    }
}
