/*
 * Screen where the user registers a bank beneficiary for the current remitter. On start it asks
 * the server for the bank list and fills a searchable spinner with it; picking a bank copies that
 * bank's IFSC into the IFSC field. The verify button fetches terms text and shows it in a dialog.
 * Pressing OK there sends an account verification request, whose reply fills in the beneficiary
 * name. The submit button validates the form, posts the registration, and on success opens
 * RegistrationVerify. Each request passes a tag to execute, and onResponseHandler switches on that
 * same tag, so the tag strings must match.
 */
package com.ElbeLor.Activitys;

import android.Manifest;
import android.app.Dialog;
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
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ElbeLor.Controller.AppController;
import com.ElbeLor.Models.BankData;
import com.ElbeLor.Models.BankDetails;
import com.ElbeLor.R;
import com.ElbeLor.Services.ConnectivityReceiver;
import com.ElbeLor.Utils.BaseActivity;
import com.ElbeLor.Utils.CustomEditText;
import com.ElbeLor.Utils.DrawableClickListener;
import com.ElbeLor.Utils.PrefManager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so onResume can register this screen with AppController and
 * get a notice when the device goes offline.
 */
public class AddBeneficiaryRegistration extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private CustomEditText edtBeneficiaryMobile;
    private EditText edtBeneficiaryName, edtBeneficiaryAccount, edtBeneficiaryIFSC;
    private FancyButton btnSubmit,btnVerifie;
    private AVLoadingIndicatorView pdialog;
    /**
     * These strings are shared between the click handlers and the response handler. The verify and
     * submit clicks set beneficiaryAccount and beneficiaryIFSC, which the dialog's OK handler
     * later sends. Submit sets beneficiaryMobile, which is forwarded to RegistrationVerify on
     * success.
     */
    private String beneficiaryName, beneficiaryAccount, beneficiaryIFSC, beneficiaryMobile, remitterId, beneficiaryId, UserID, Password, uniqueID;
    /**
     * Kept in a field so onRequestPermissionsResult can still read the picked contact after the
     * user grants the contacts permission.
     */
    private Uri contactData;
    /**
     * Both request codes are 1, but they never collide. This one is matched only in
     * onActivityResult, and the other only in onRequestPermissionsResult.
     */
    public static final int PICK_CONTACT = 1;
    private static final int PERMISSIONS_REQUEST_READ_CONTACT = 1;
    /**
     * bankNameList holds a placeholder at index 0 followed by one name per bankList entry, so
     * spinner position i maps to bankList.get(i - 1).
     */
    private ArrayList<BankData> bankList;
    private ArrayList<String> bankNameList;
    private SearchableSpinner bankName;
    private PrefManager prefManager;
    private KProgressHUD hud;
    /**
     * The verify handler and the bank-list request in onCreate use this shared field. The submit
     * handler and the dialog's OK handler build their own local maps instead.
     */
    private HashMap<String, String> params;
    private Toolbar toolbar;
    private String requestURL;
    private TextView searchableText;
    /**
     * Collects the HTML built from the terms text; it is reset before each build so terms from an
     * earlier response are not repeated.
     */
    private String terms = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_beneficiary_reg);
        // Must run first, because it loads UserID, Password and requestURL, which are read by the
        // request built below and by every handler.
        bindView();
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in a fixed order: account, IFSC, name, then mobile. Only the
                // first failing field gets an error. For example, if both account and IFSC are
                // empty, only the account field is flagged.
                beneficiaryAccount = edtBeneficiaryAccount.getText().toString().trim();
                if (!TextUtils.isEmpty(beneficiaryAccount)) {
                    beneficiaryIFSC = edtBeneficiaryIFSC.getText().toString().trim();
                    if (!TextUtils.isEmpty(beneficiaryIFSC)) {
                        // Unlike the other fields, the name is read without trim, so it is sent
                        // exactly as typed.
                        beneficiaryName = edtBeneficiaryName.getText().toString();
                        if (!TextUtils.isEmpty(beneficiaryName)) {
                            beneficiaryMobile = edtBeneficiaryMobile.getText().toString().trim();
                            if (validateMobile()) {
                                // AppController.dataObj must already hold a remitter when submit
                                // is pressed; its id ties the new beneficiary to that remitter.
                                remitterId = AppController.dataObj.getRemitter().getId();
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("MethodName", "BeneficiaryRegistration");
                                    object.put("UserID", UserID);
                                    object.put("Password", Password);
                                    object.put("RemitterID", remitterId);
                                    object.put("BeneficiaryMobile", beneficiaryMobile);
                                    object.put("BeneficiaryName", beneficiaryName);
                                    object.put("BeneficiaryIFSC", beneficiaryIFSC);
                                    object.put("BeneficiaryAccount", beneficiaryAccount);
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    // The whole JSON body goes to the server as one string under
                                    // the Request key, which is the same shape every request in
                                    // this screen uses.
                                    params.put("Request", object.toString());
                                    // The HUD stays up until onResponseHandler or onErrorHandler
                                    // dismisses it.
                                    hud.show();
                                    execute(Request.Method.POST, requestURL, params, "BeneficiaryRegistration");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            edtBeneficiaryName.setError("Enter Beneficiary Name");
                        }
                    } else {
                        edtBeneficiaryIFSC.setError("Enter Beneficiary Bank Branch IFSC Code");
                    }
                } else {
                    edtBeneficiaryAccount.setError("Enter Beneficiary Bank Account Number");
                }
            }
        });
        // Tapping the right-hand drawable of the mobile field opens the contacts picker;
        // onActivityResult handles the result under PICK_CONTACT.
        edtBeneficiaryMobile.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, PICK_CONTACT);
                        break;
                    default:
                        break;
                }
            }
        });

        btnVerifie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Account and IFSC are required before the terms are fetched, because the OK
                // handler later sends these stored values for verification.
                beneficiaryAccount = edtBeneficiaryAccount.getText().toString().trim();
                if (!TextUtils.isEmpty(beneficiaryAccount)) {
                    beneficiaryIFSC = edtBeneficiaryIFSC.getText().toString().trim();
                    if (!TextUtils.isEmpty(beneficiaryIFSC)) {
                        try {
                            JSONObject object = new JSONObject();
                            // This request only fetches the terms text. The actual account
                            // verification is sent only after the user presses OK in the terms
                            // dialog.
                            object.put("MethodName", "GetVerificationTerms");
                            object.put("UserID", UserID);
                            object.put("Password", Password);
                            params = new HashMap<>();
                            params.put("Request", object.toString());
                            hud.show();
                            execute(Request.Method.POST, requestURL, params, "getVerificationTerms");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        edtBeneficiaryIFSC.setError("Enter Beneficiary IFSC Code");
                    }
                } else {
                    edtBeneficiaryAccount.setError("Enter Beneficiary Account Number");
                }
            }
        });
        // The bank-list request is built here with the credentials bindView just loaded. If JSON
        // building failed, params would keep whatever it held before.
        try {
            JSONObject object = new JSONObject();
            object.put("MethodName", "GetIFSCCode");
            object.put("UserID", UserID);
            object.put("Password", Password);
            params = new HashMap<>();
            params.put("Request", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The inline loading indicator is used here instead of the HUD; onResponseHandler and
        // onErrorHandler hide both, whichever was shown.
        pdialog.setVisibility(View.VISIBLE);
        execute(Request.Method.POST, requestURL, params, "getBankDetails");
    }

    /**
     * Finds the views, makes the toolbar navigation close the screen, builds the HUD once for
     * reuse, and reads the stored credentials and service URL.
     */
    private void bindView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        edtBeneficiaryName = findViewById(R.id.input_beneficiary_name);
        edtBeneficiaryAccount = findViewById(R.id.input_beneficiary_account);
        edtBeneficiaryIFSC = findViewById(R.id.input_beneficiary_ifsc);
        searchableText = findViewById(R.id.dropdown_list);
        edtBeneficiaryMobile = findViewById(R.id.input_mobile_number);
        bankName = findViewById(R.id.bank_name);
        btnSubmit = findViewById(R.id.btnAddBeneficiaryReg);
        btnVerifie = findViewById(R.id.ifsc_verifie);
        prefManager = new PrefManager(this);
        requestURL = AppController.DMR_Url;
        pdialog = findViewById(R.id.pbMainProgresss);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        // Credentials come from the map PrefManager returns, under the keys userId and password;
        // every request body includes both.
        HashMap<String, String> user = prefManager.getUserDetails();
        UserID = user.get("userId");
        Password = user.get("password");
    }

    /**
     * Reads the beneficiaryMobile field, so the caller must set it first. An empty value or one
     * that isGlobalPhoneNumber rejects (for example, text with letters) sets an error on the field
     * and returns false.
     */
    private boolean validateMobile() {
        if (!TextUtils.isEmpty(beneficiaryMobile) && PhoneNumberUtils.isGlobalPhoneNumber(beneficiaryMobile)) {
            return true;
        } else {
            edtBeneficiaryMobile.setError("Enter a Valid Mobile Number");

            return false;
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.toolbar), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
            TextView textView = snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    @Override
    public void onResponseHandler(String response, String tag) throws JSONException {
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        switch (tag) {
            case "BeneficiaryRegistration":
                try {
                    JSONObject object = new JSONObject(response);
                    // Only a statuscode of TXN leads on to RegistrationVerify; any other code just
                    // shows the server's status text, and the form stays filled in.
                    if (object.getString("statuscode").equals("TXN")) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        remitterId = jsonObject.getJSONObject("remitter").getString("id");
                        beneficiaryId = jsonObject.getJSONObject("beneficiary").getString("id");
                        Toast.makeText(this, object.getString("status"), Toast.LENGTH_SHORT).show();
                        // The beneficiary id comes from this reply, while the remitter id and
                        // mobile are carried over so the next screen has everything it needs.
                        Intent intent = new Intent(this, RegistrationVerify.class);
                        intent.putExtra("BeneficiaryId", beneficiaryId);
                        intent.putExtra("RemitterId", remitterId);
                        intent.putExtra("BeneficiaryMobile", beneficiaryMobile);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // Finishing here removes this screen, so going back from
                        // RegistrationVerify does not return to the filled-in form.
                        finish();
                    } else {
                        Toast.makeText(this, object.getString("status"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "getBankDetails":
                try {
                    JSONObject object = new JSONObject(response);
                    BankDetails details = new BankDetails();
                    // Both lists are rebuilt on every bank-list reply. The placeholder is added
                    // even when the status is not TXN, so the spinner then shows only that
                    // placeholder.
                    bankList = new ArrayList<>();
                    bankNameList = new ArrayList<>();
                    bankNameList.add("Select Bank Name");
                    if (object.getString("statuscode").equals("TXN")) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject singleObjectInArray = jsonArray.getJSONObject(i);
                            BankData data = new BankData();
                            data.setBankname(singleObjectInArray.getString("bankname"));
                            data.setIfsc(singleObjectInArray.getString("ifsc"));
                            bankList.add(data);
                            bankNameList.add(singleObjectInArray.getString("bankname"));
                        }
                        details.setData(bankList);
                    }
                    bankName.setTitle("Select Bank Name");
                    bankName.setPositiveButton("OK");
                    // The adapter shows each name through the spinner_dropdown_item layout, in its
                    // dropdown_list text view.
                    ArrayAdapter<String> bankNameAdepter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, R.id.dropdown_list, bankNameList);
                    bankName.setAdapter(bankNameAdepter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The listener reads bankList, which this case fills, so it is attached only after
                // a bank-list reply arrives.
                bankName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // position 0 is the "Select Bank Name" placeholder
                        if (i != 0) {
                            // For example, choosing the third row (i = 3) copies bankList.get(2)'s
                            // IFSC. The field stays editable, so the user can still change the
                            // code.
                            edtBeneficiaryIFSC.setText(bankList.get(i - 1).getIfsc());
                            edtBeneficiaryIFSC.setEnabled(true);
                        } else {
                            edtBeneficiaryIFSC.setText("");
                            edtBeneficiaryIFSC.setEnabled(true);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                break;
            case "getVerificationTerms":
                try {
                    final JSONObject object = new JSONObject(response);
                    // The dialog and its buttons are prepared before the status is checked, but
                    // the dialog is shown only when the status is TXN.
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.ifsc_verified_alert);
                    final WebView webView = dialog.findViewById(R.id.webView);
                    final Button okButton = dialog.findViewById(R.id.btnOk);
                    final Button cancelButton = dialog.findViewById(R.id.btnCancel);
                    // OK reveals the name, mobile and submit controls, hides the verify button,
                    // and then asks the server to verify the account using the values stored at
                    // the verify click.
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            edtBeneficiaryName.setVisibility(View.VISIBLE);
                            edtBeneficiaryMobile.setVisibility(View.VISIBLE);
                            btnSubmit.setVisibility(View.VISIBLE);
                            btnVerifie.setVisibility(View.GONE);
                            // A new random id is made on each OK press and sent as GUID, so each
                            // verification attempt carries its own identifier.
                            uniqueID = UUID.randomUUID().toString();
                            JSONObject object = new JSONObject();
                            try {
                                object.put("MethodName", "BeneficiaryAccount_Verification");
                                object.put("UserID", UserID);
                                object.put("Password", Password);
                                object.put("RemitterMobile", AppController.dataObj.getRemitter().getMobile());
                                object.put("Account", beneficiaryAccount);
                                object.put("IFSC", beneficiaryIFSC);
                                object.put("GUID", uniqueID);
                                HashMap<String, String> params = new HashMap<>();
                                params.put("Request", object.toString());
                                // While offline no request is sent and the HUD is not shown, but
                                // the form has already switched to the submit layout.
                                if (ConnectivityReceiver.isConnected()) {
                                    hud.show();
                                    execute(Request.Method.POST, requestURL, params, "BeneficiaryAccountVerification");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Cancel reveals the same controls without verifying, so the user then enters
                    // the beneficiary name by hand.
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            edtBeneficiaryName.setVisibility(View.VISIBLE);
                            edtBeneficiaryMobile.setVisibility(View.VISIBLE);
                            btnSubmit.setVisibility(View.VISIBLE);
                            btnVerifie.setVisibility(View.GONE);
                        }
                    });
                    webView.getSettings().setJavaScriptEnabled(true);
                    if (object.getString("statuscode").equals("TXN")) {
                        JSONObject object1 = object.getJSONObject("data");
                        String termName = object1.getString("termname");
                        // terms are separated by '$'
                        String[] strings = termName.split("\\$");
                        terms = "";
                        Log.d("String Split", String.valueOf(strings.length));
                        for (int i = 0; i < strings.length; i++) {
                            Log.d("String Split", strings[i]);
                            // Each part gets its own html/body block appended to terms. Each
                            // loadData call replaces the page with everything gathered so far, so
                            // after the loop the view shows all parts; for example, "A$B" ends as
                            // two blocks.
                            terms += "<html><body>" + "<div style=\"text-align:justify\">" + strings[i] + "<br/><br/></ul></div></body></html>";
                            webView.loadData(terms, "text/html", "UTF-8");
                        }
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "BeneficiaryAccountVerification":
                try {
                    JSONObject object = new JSONObject(response);
                    // TXN fills the name field with benename, and ERR shows the server's status
                    // text. Any other status code gives no feedback at all.
                    if (object.getString("statuscode").equals("TXN")) {
                        Toast.makeText(this, "Verifiy Successfully", Toast.LENGTH_SHORT).show();

                        JSONObject object1 = object.getJSONObject("data");
                        edtBeneficiaryName.setText(object1.getString("benename"));
                    } else if (object.getString("statuscode").equals("ERR")) {
                        Toast.makeText(this, object.getString("status"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onErrorHandler(VolleyError error, String tag) {
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Toast.makeText(this, "Connection Timeout Error !Connect After Some Time", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == PICK_CONTACT) {
            if (resultCode == RESULT_OK) {
                contactData = data.getData();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACT);
                } else {
                    getContact(contactData);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (permsRequestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getContact(contactData);
                }
                break;
        }
    }

    /**
     * Reads the picked contact's row for its id and phone flag. If it has a number, it looks up
     * the phone rows for that id, takes the first number, strips the "+91" prefix, dashes and
     * spaces, and puts the result in the mobile field. For example, "+91 98765-43210" becomes
     * "9876543210".
     */
    private void getContact(Uri contactData) {
        Cursor c = getContentResolver().query(contactData, null, null, null, null);
        if (c.moveToFirst()) {
            String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            // The HAS_PHONE_NUMBER column is read as text and compared with "1", so a contact
            // without a number leaves the mobile field unchanged.
            if (c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase("1")) {
                Cursor numbers = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                // When a contact has several numbers, only the first row returned is used.
                numbers.moveToFirst();
                String num = numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                num = num.replace("+91", "");
                num = num.replace("-", "");
                num = num.replace(" ", "");
                edtBeneficiaryMobile.setText(num);
                numbers.close();
            }
        }
        c.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // register connection status listener
        AppController.getInstance().setConnectivityListener(this);
        // Show a notice if not connected
        if (!ConnectivityReceiver.isConnected()) {
            onNetworkConnectionChanged(ConnectivityReceiver.isConnected());
        }
    }
}
