/*
 * Entry screen for money transfer: it looks up a remitter by mobile number and routes on the
 * server's status code. An unknown remitter (RNF) goes to registration. A found remitter is
 * parsed, together with its beneficiaries, into AppController.dataObj, and the tabbed screen
 * opens. On creation two requests run in a chain: getTerms' response renders the terms in the
 * WebView and then calls getSurcharge, whose response fills the RecyclerView with a header row
 * plus one row per slab. Every request posts a JSON body under "Request" to AppController.DMR_Url,
 * and onResponseHandler picks a branch by the tag. The mobile field's right-hand icon opens the
 * contact picker, and the picked number is read once READ_CONTACTS is granted.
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
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.ElbeLor.Adapter.SurchargeAdapter;
import com.ElbeLor.Controller.AppController;
import com.ElbeLor.Models.Beneficiary;
import com.ElbeLor.Models.Data;
import com.ElbeLor.Models.Remitter;
import com.ElbeLor.Models.RootObject;
import com.ElbeLor.Models.SurchargeData;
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

@SuppressWarnings("NullableProblems")
public class DMRLogin extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private Toolbar toolbar;
    private CustomEditText edtMobileNo;
    private FancyButton btn_submit;
    private WebView webView;
    /**
     * terms starts empty and grows by one HTML block per term part in the GetTerms branch.
     */
    private String mobileNo, requestURL, UserID, Password, PackageId, terms = "";
    private KProgressHUD hud;
    private RecyclerView surchargeView;
    /**
     * Kept in a field so the permission callback can still read the picked contact after the grant
     * dialog.
     */
    private Uri contactData;
    /**
     * Both request codes equal 1, but they reach different callbacks (permission result and
     * activity result), so they do not clash.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACT = 1;
    public static final int PICK_CONTACT = 1;
    /**
     * Replaced with a new list on each successful lookup, so it holds only the latest remitter's
     * beneficiaries.
     */
    public ArrayList<Beneficiary> beneficiaryList = new ArrayList<>();
    /**
     * Only ever appended to; each successful GetSurcharge reply adds a header row and its slabs.
     */
    public ArrayList<SurchargeData> surchargeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer);
        bindViews();
        // Runs after bindViews because the request body needs UserID, Password and requestURL. Its
        // response handler then starts the surcharge request.
        getTerms();

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Read at click time; the RNF branch later passes this same value to registration,
                // even though the field itself gets cleared.
                mobileNo = edtMobileNo.getText().toString().trim();

                // An invalid number sets an error on the field and sends nothing.
                if (validateMobile()) {

                    JSONObject obj = new JSONObject();

                    try {
                            obj.put("MethodName", "RemitterDetails");
                            obj.put("UserID", UserID);
                            obj.put("Password", Password);
                            obj.put("Mobile", mobileNo);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    HashMap<String, String> params = new HashMap<>();
                    params.put("Request", obj.toString());

                    hud.show();
                    // The tag "GetRemitterDetails" selects the matching branch in
                    // onResponseHandler.
                    execute(Request.Method.POST, requestURL, params, "GetRemitterDetails");
                }
            }
        });

        edtMobileNo.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                // Only the right-hand drawable reacts; taps on any other position fall to default
                // and do nothing.
                switch (target) {
                    default:
                        break;

                    case RIGHT:
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        // The picked contact comes back in onActivityResult under PICK_CONTACT.
                        startActivityForResult(contactPickerIntent, PICK_CONTACT);
                        break;
                }
            }

        });
    }

    private void getSurcharge() {

        JSONObject obj = new JSONObject();

        try {
            obj.put("MethodName", "GetSurchargeList");
            obj.put("UserID", UserID);
            obj.put("Password", Password);
            // PackageID from the stored profile decides which surcharge slabs the server returns.
            obj.put("PackageID", PackageId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("Request", obj.toString());

        hud.show();
        execute(Request.Method.POST, requestURL, params, "GetSurcharge");
    }

    private void getTerms() {

        JSONObject obj = new JSONObject();

        try {
            obj.put("MethodName", "GetTerms");
            obj.put("UserID", UserID);
            obj.put("Password", Password);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("Request", obj.toString());

        hud.show();
        execute(Request.Method.POST, requestURL, params, "GetTerms");
    }

    private boolean validateMobile() {

        // Rejects an empty number or one that fails the platform's global phone number pattern.
        if (TextUtils.isEmpty(mobileNo) || !PhoneNumberUtils.isGlobalPhoneNumber(mobileNo)) {
            edtMobileNo.setError("Enter a Valid Mobile Number");
            return false;
        }
        return true;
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

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Used only to read the stored profile at the end of this method.
        PrefManager prefManager = new PrefManager(getApplicationContext());
        // This screen posts to the DMR endpoint rather than the general domain used elsewhere.
        requestURL = AppController.DMR_Url;

        //init progress dialog
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        edtMobileNo = (CustomEditText) findViewById(R.id.input_remitter_mobile);
        btn_submit = (FancyButton) findViewById(R.id.btn_submit);
        webView = (WebView) findViewById(R.id.webView);
        surchargeView = (RecyclerView) findViewById(R.id.surcharge_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false);
        surchargeView.setLayoutManager(layoutManager);
        // The terms HTML is loaded into this WebView through loadData.
        webView.getSettings().setJavaScriptEnabled(true);

        HashMap<String, String> profile = prefManager.getUserDetails();

        UserID = profile.get("userId");
        Password = profile.get("password");
        // packageId is kept only for getSurcharge.
        PackageId = profile.get("packageId");
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.toolbar), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);

            // Changing message text color
            View sRoot = snackbar.getView();
            // Recolours the Snackbar's message through the design library's snackbar_text id.
            TextView tv = (TextView) sRoot.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    @Override
    public void onResponseHandler(String response, String tag) {

        // Each response dismisses the HUD. The terms and surcharge requests each show it again in
        // turn.
        hud.dismiss();

        switch (tag) {
            default:
                break;

            case "GetRemitterDetails":

                try {
                    // The field is cleared as soon as a reply parses, before its status is
                    // checked.
                    edtMobileNo.setText("");
                    JSONObject jsonObj = new JSONObject(response);

                    // ERR and Error show the status text. RNF goes to registration. Any other code
                    // counts as success and must carry data.remitter and data.beneficiary, or a
                    // JSONException skips navigation.
                    if (jsonObj.getString("statuscode").equals("ERR")) {

                        Toast.makeText(this, jsonObj.getString("status"), Toast.LENGTH_SHORT).show();
                    } else if (jsonObj.getString("statuscode").equals("Error")) {

                        Toast.makeText(this, jsonObj.getString("status"), Toast.LENGTH_SHORT).show();

                    } else if (jsonObj.getString("statuscode").equals("RNF")) {

                        Intent intent = new Intent(this, RemitterRegistration.class);
                        intent.putExtra("MobileNo", mobileNo);
                        // Passes the looked-up number so the registration screen can use it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        Toast.makeText(this, jsonObj.getString("status"), Toast.LENGTH_SHORT).show();

                    } else {

                        Remitter remitter = new Remitter();
                        Data data = new Data();
                        RootObject rootObj = new RootObject();

                        JSONObject jsonData = jsonObj.getJSONObject("data");
                        JSONObject finalJson = jsonData.getJSONObject("remitter");

                        remitter.setId(finalJson.getString("id"));
                        remitter.setName(finalJson.getString("name"));
                        remitter.setMobile(finalJson.getString("mobile"));
                        remitter.setAddress(finalJson.getString("address"));
                        remitter.setPincode(finalJson.getString("pincode"));
                        remitter.setCity(finalJson.getString("city"));
                        remitter.setState(finalJson.getString("state"));
                        remitter.setKycstatus(finalJson.getString("kycstatus"));
                        // The two limits must be numeric; getInt throws otherwise and the whole
                        // branch is abandoned.
                        remitter.setConsumedlimit(finalJson.getInt("consumedlimit"));
                        remitter.setRemaininglimit(finalJson.getInt("remaininglimit"));

                        data.setRemitter(remitter);
                        JSONArray beneficiaryArray = jsonData.getJSONArray("beneficiary");
                        // Each lookup lists only its own remitter's beneficiaries.
                        beneficiaryList = new ArrayList<>();

                        for (int i = 0; i < beneficiaryArray.length(); i++) {
                            JSONObject beneficiaryObj = beneficiaryArray.getJSONObject(i);
                            Beneficiary beneficiary = new Beneficiary();
                            beneficiary.setId(beneficiaryObj.getString("id"));
                            beneficiary.setName(beneficiaryObj.getString("name"));
                            beneficiary.setMobile(beneficiaryObj.getString("mobile"));
                            beneficiary.setAccount(beneficiaryObj.getString("account"));
                            beneficiary.setBank(beneficiaryObj.getString("bank"));
                            beneficiary.setIfsc(beneficiaryObj.getString("ifsc"));
                            beneficiary.setImps(beneficiaryObj.getString("imps"));
                            beneficiary.setStatus(beneficiaryObj.getString("status"));
                            beneficiary.setLastSuccessDate(beneficiaryObj.getString("last_success_date"));
                            beneficiary.setLastSuccessName(beneficiaryObj.getString("last_success_name"));
                            beneficiary.setLastSuccessImps(beneficiaryObj.getString("last_success_imps"));
                            beneficiaryList.add(beneficiary);
                            // Runs once per beneficiary with the same list reference; with an
                            // empty array it never runs, so no list is set on data here.
                            data.setBeneficiary(beneficiaryList);
                        }

                        // Kept in a static field so the next screen can read the parsed remitter
                        // and beneficiaries.
                        AppController.dataObj = data;

                        rootObj.setStatuscode(jsonObj.getString("statuscode"));
                        rootObj.setStatus(jsonObj.getString("status"));
                        rootObj.setData(data);

                        Toast.makeText(this, rootObj.getStatus(), Toast.LENGTH_SHORT).show();

                        // isNull returns true for an index past the end, so an empty beneficiary
                        // array skips this log.
                        if (!beneficiaryArray.isNull(0)) {
                            Log.d("Beneficiary", AppController.dataObj.getBeneficiary().get(0).getName());
                        }

                        Intent intent = new Intent(this, ScrollableTabsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // setFlags replaces the earlier value, so the intent ends up with NEW_TASK
                        // plus the CLEAR_TOP added next.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "GetTerms":
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // TXN is the success code for both terms and surcharge replies.
                    if (jsonObject.getString("statuscode").equals("TXN")) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");

                        // split takes a regex, so "$" is escaped; e.g. "Rule A$Rule B" gives two
                        // parts.
                        String[] parts = dataObj.getString("termname").split("\\$");
                        Log.d("String Split", String.valueOf(parts.length));

                        for (String s : parts) {
                            Log.d("String Split", s);
                            String term = s.replaceAll("'", "\\'");
                            // Each part becomes its own small HTML document appended to terms; the
                            // WebView is reloaded with the whole string after every part, so the
                            // last load shows them all.
                            terms = terms + "<html><body><div style=\"text-align:justify\">" + term + "<br/><br/></div></body></html>";
                            webView.loadData(terms, "text/html", "UTF-8");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called after the try, so the surcharge request is sent even when the terms reply
                // fails to parse.
                getSurcharge();
                break;

            case "GetSurcharge":
                try {
                    JSONObject jsonObj = new JSONObject(response);

                    if (jsonObj.getString("statuscode").equals("TXN")) {
                        JSONArray dataObject = jsonObj.getJSONArray("data");

                        // The first row holds the column titles, so the adapter shows a header
                        // above the slabs.
                        SurchargeData surchargeData = new SurchargeData();
                        surchargeData.setId("0");
                        surchargeData.setPackageid("0");
                        surchargeData.setSno("S.No.");
                        surchargeData.setIsFlat("Flat");
                        surchargeData.setStartval("Start Value");
                        surchargeData.setEndval("End Value");
                        surchargeData.setSurcharge("Surcharge");
                        surchargeList.add(surchargeData);

                        for (int i = 0; i < dataObject.length(); i++) {
                            surchargeData = new SurchargeData();

                            JSONObject dataObj = dataObject.getJSONObject(i);
                            surchargeData.setId(dataObj.getString("id"));
                            surchargeData.setPackageid(dataObj.getString("packageid"));
                            // Serial numbers are 1-based, e.g. i = 0 shows "1".
                            surchargeData.setSno("" + (i + 1));

                            // "0" shows as No; any other value shows as Yes.
                            if (dataObj.getString("isFlat").equals("0")) {
                                surchargeData.setIsFlat("No");
                            } else {
                                surchargeData.setIsFlat("Yes");
                            }

                            surchargeData.setStartval(dataObj.getString("startval"));
                            surchargeData.setEndval(dataObj.getString("endval"));
                            surchargeData.setSurcharge(dataObj.getString("surcharge"));
                            surchargeList.add(surchargeData);
                        }

                        // A new adapter is built over the accumulated list on each successful
                        // reply.
                        SurchargeAdapter surchargeAdapter = new SurchargeAdapter(surchargeList, this);
                        surchargeView.setAdapter(surchargeAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only a completed pick is handled; a cancelled picker is ignored.
        if (reqCode == PICK_CONTACT && resultCode == RESULT_OK) {
            contactData = data.getData();

            if (ContextCompat.checkSelfPermission(DMRLogin.this,
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // Reading is deferred to onRequestPermissionsResult, which uses the stored
                // contactData.
                ActivityCompat.requestPermissions(DMRLogin.this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACT);
            } else {
                getContact(contactData);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permsRequestCode == PERMISSIONS_REQUEST_READ_CONTACT) {

            // A denial, or an empty result from an interrupted request, leaves the field
            // unchanged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContact(contactData);
            }
        }
    }

    private void getContact(Uri contactData) {
        Cursor cursor = getContentResolver().query(contactData, null, null, null, null);

        // moveToFirst is false when the URI yields no rows; the cursor is closed in both cases.
        if (cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String hasNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

            // HAS_PHONE_NUMBER is "1" when the contact has at least one number.
            if (hasNumber.equalsIgnoreCase("1")) {
                Cursor phones = getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
                                null,
                                null);

                // Only the first phone row of the contact is used.
                phones.moveToFirst();
                // Strips the +91 prefix, dashes and spaces, e.g. "+91 98765-43210" becomes
                // "9876543210".
                String mobile = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                        .replace("+91", "").replace("-", "").replace(" ", "");

                edtMobileNo.setText(mobile);
                phones.close();
            }
        }
        cursor.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
        // Only the offline state is reported at resume; the registered listener handles later
        // changes.
        if (!ConnectivityReceiver.isConnected())
            onNetworkConnectionChanged(ConnectivityReceiver.isConnected());
    }

    @Override
    public void onErrorHandler(VolleyError error, String tag) {

        // A failed GetTerms request never reaches getSurcharge, so the surcharge table stays
        // empty.
        hud.dismiss();
        Snackbar.make(findViewById(R.id.toolbar), "Connection Timeout Error !Connect After Some Time", Snackbar.LENGTH_LONG)
                .show();
    }
}
