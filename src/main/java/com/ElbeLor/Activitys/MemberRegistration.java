/*
 * Registers a new downline member on behalf of the logged-in user, whose id and password are read
 * from PrefManager and sent with every request. On creation two POST requests to
 * AppController.signupURL fetch member types and packages; their replies fill the two spinners and
 * the parallel id lists. Each spinner has a placeholder at index 0, so a selected index n maps to
 * position n - 1 in the matching id list. Submitting runs the field validators in order and posts
 * a DoMemberRegistration request, and a Status "0" reply shows the server's Description and closes
 * the screen.
 */
package com.ElbeLor.Activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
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
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberRegistration extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * The new member's details are typed into these fields.
     */
    private TextInputEditText editFirstName,editMobile,editEmail,editPass,editConfirmPass,editTrans,editLastName;
    MaterialSpinner msPackage,msMember;
    private Toolbar toolbar;
    private PrefManager prefManager;
    private KProgressHUD hud;
    private String requestURL;
    private JSONObject jObjectSignupData;
    private FancyButton signup_btn;
    private Menu menu;
    /**
     * packageList and memberList start with a placeholder while the id lists do not; e.g.
     * packageList ["Select Package","Gold","Silver"] pairs with packageIdList ["7","9"], so Silver
     * at index 2 maps to id index 1, "9".
     */
    public ArrayList<String> packageList = new ArrayList<>();
    public ArrayList<String> packageIdList = new ArrayList<>();
    public ArrayList<String> memberList = new ArrayList<>();
    public ArrayList<String> memberIdList = new ArrayList<>();
    /**
     * UserID and Pass are the logged-in user's credentials loaded in bindViews; userPass and
     * userConfirmPass are the new member's password entries.
     */
    private String firstName,lastName,userMobile,userEmail,userPass,userConfirmPass,userMemberType,userTrans,UserID,Pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_registration);

        // Must run first: it loads UserID and Pass and creates the hud used by the requests below.
        bindViews();

        JSONObject jObjectRes = new JSONObject();
        try {
            jObjectRes.put("MethodName","GetDownlineMemberType");
            jObjectRes.put("UserID",UserID);
            jObjectRes.put("Password",Pass);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Request", jObjectRes.toString());

            // The HUD is shown for each of the two requests, and the first reply to arrive
            // dismisses it.
            hud.show();
            // The two lookups are sent back to back; onResponseHandler handles each reply by its
            // tag, and nothing here orders them.
            execute(Request.Method.POST, AppController.signupURL,params,"getDownlineMemberType");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JSONObject jObjectRes_getPackage = new JSONObject();
        try {
            jObjectRes_getPackage.put("MethodName","GetPackage");
            jObjectRes_getPackage.put("UserID",UserID);
            jObjectRes_getPackage.put("Password",Pass);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Request", jObjectRes_getPackage.toString());

            hud.show();
            execute(Request.Method.POST, AppController.signupURL,params,"getPackage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        signup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getSelectedIndex counts the placeholder, so 0 means nothing has been chosen.
                int pkgposition = msPackage.getSelectedIndex();
                int memberPosition = msMember.getSelectedIndex();
                firstName=editFirstName.getText().toString().trim();
                lastName=editLastName.getText().toString().trim();
                userMobile=editMobile.getText().toString().trim();
                userEmail=editEmail.getText().toString().trim();
                userPass=editPass.getText().toString().trim();
                userConfirmPass=editConfirmPass.getText().toString().trim();
                // The transaction password is neither trimmed nor validated.
                userTrans=editTrans.getText().toString();
                // Index 0 of each spinner is the "Select ..." placeholder
                if(pkgposition!=0 && memberPosition!=0) {

                    // With a placeholder still selected nothing happens and no error is shown;
                    // otherwise the && stops at the first failing validator, so only that field
                    // gets an error.
                    if (validateFirstName() && validateLastName() && validateMobile() && validateEmail() && validatePass() && validateConfirmPass()) {
                        JSONObject jObjectSignup = new JSONObject();
                        try {
                            jObjectSignup.put("UserID",UserID);
                            jObjectSignup.put("Password",Pass);
                            jObjectSignup.put("MethodName","DoMemberRegistration");

                            // Subtracting one skips the placeholder; e.g. member index 1 reads
                            // memberIdList[0] and memberList[0] for the type name sent below.
                            jObjectSignup.put("MemberTypeID",memberIdList.get(memberPosition - 1));
                            jObjectSignup.put("PackageID",packageIdList.get(pkgposition - 1));
                            jObjectSignup.put("FirstName", firstName);
                            jObjectSignup.put("LastName", lastName);
                            jObjectSignup.put("MemberMobile", userMobile);
                            jObjectSignup.put("MemberEmail", userEmail);
                            jObjectSignup.put("MemberTransactionPassword", userTrans);
                            jObjectSignup.put("MemberTypeName", memberList.get(memberPosition - 1));
                            jObjectSignup.put("MemberPassword", userPass);

                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("Request", jObjectSignup.toString());

                            hud.show();
                            // requestURL holds the same signupURL used for the two lookups.
                            execute(Request.Method.POST, requestURL, params, "memberSignup");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });


    }

    private void bindViews() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        hud = KProgressHUD.create(MemberRegistration.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        prefManager = new PrefManager((getApplicationContext()));

        // UserID and Pass come from the "userId" and "password" entries of the stored user
        // details.
        HashMap<String, String> user = prefManager.getUserDetails();
        UserID = user.get("userId");
        Pass = user.get("password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        requestURL=AppController.signupURL;
        jObjectSignupData = new JSONObject();

        msPackage=findViewById(R.id.package_name);
        msMember=findViewById(R.id.member_name);
        editFirstName=findViewById(R.id.input_first_name);
        editLastName=findViewById(R.id.input_last_name);
        editMobile=findViewById(R.id.input_mobile_number);
        editEmail=findViewById(R.id.input_emailId);
        editPass=findViewById(R.id.input_pass);
        editConfirmPass=findViewById(R.id.input_confirm_pass);
        editTrans=findViewById(R.id.input_trans_pass);
        signup_btn=findViewById(R.id.signup);

    }
    private boolean validateFirstName() {
        if (!TextUtils.isEmpty(firstName)) {
            return true;
        }
        else {
            editFirstName.setError("First Name can't be blank");
            return false;
        }
    }
    private boolean validateLastName() {
        if (!TextUtils.isEmpty(lastName)) {
            return true;
        }
        else {
            editLastName.setError("Last Name can't be blank");
            return false;
        }
    }

    /**
     * Reads the field again rather than userEmail, but applies the same trim, so the checked value
     * matches what is sent.
     */
    private boolean validateEmail() {
        String email = editEmail.getText().toString().trim();
        if(TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            editEmail.setError("Enter Valid Email");
            return false;
        }
        else
        {
            return true;
        }
    }

    private boolean validateMobile() {
        String mobile = editMobile.getText().toString().trim();

        // The number must match Patterns.PHONE and be exactly ten characters; "9876543210" passes,
        // while "98765 43210" fails on length.
        if (TextUtils.isEmpty(mobile) || !Patterns.PHONE.matcher(mobile).matches() || mobile.length() != 10) {
            editMobile.setError("Enter Valid Mobile Number");
            return false;
        }
        return true;
    }

    private boolean validatePass() {
        if (!TextUtils.isEmpty(userPass)) {
            return true;
        }
        else {
            editPass.setError("Password can't be blank");
            return false;
        }
    }

    private boolean validateConfirmPass() {
        // Compares the trimmed entries; two empty entries never reach here because validatePass
        // runs first and rejects them.
        if (userPass.equals(userConfirmPass)) {
                return true;
        }
        else {
            editConfirmPass.setError("Password and Confirm Password can't be match");
            return false;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registers this activity as the connectivity listener on every resume and shows the
        // offline banner at once if already disconnected.
        AppController.getInstance().setConnectivityListener(this);
        if (!ConnectivityReceiver.isConnected()) {
            onNetworkConnectionChanged(ConnectivityReceiver.isConnected());
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            Snackbar snackbar1 = Snackbar.make(findViewById(R.id.toolbar),
                    "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
            View sbView1 = snackbar1.getView();
            TextView textView1 = (TextView) sbView1.findViewById(R.id.snackbar_text);
            textView1.setTextColor(Color.WHITE);
            snackbar1.show();
        }
    }

    @Override
    public void onResponseHandler(String response, String tag) throws JSONException {
        hud.dismiss();
        Log.d("response",response);
        JSONArray jArr;
        JSONObject jObj;
        switch(tag) {
            case "getDownlineMemberType":
                try {
                    jArr = new JSONArray(response);
                    // The placeholder is added before any entries so spinner positions stay one
                    // ahead of the id list.
                    memberList.add("Select Member Type");

                    for (int i = 0; i < jArr.length(); i++) {
                        jObj	= jArr.getJSONObject(i);
                        // Entries with a non-"0" Status are skipped and their error shown; the id
                        // and name are always added together, so the two lists stay aligned.
                        if(jObj.getString("Status").equals("0")) {
                            memberIdList.add(jObj.getString("MemberTypeID"));
                            memberList.add(jObj.getString("MemberTypeName"));
                        }
                        else
                        {
                            Snackbar.make(findViewById(R.id.toolbar), jObj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                    // The spinner items include the placeholder at index 0.
                    msMember.setItems(memberList);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "getPackage":
                try {
                    jArr = new JSONArray(response);
                    packageList.add("Select Package");

                    for (int i = 0; i < jArr.length(); i++) {
                        jObj	= jArr.getJSONObject(i);
                        if(jObj.getString("Status").equals("0")) {
                            packageIdList.add(jObj.getString("PackageID"));
                            packageList.add(jObj.getString("PackageName"));
                        }
                        else
                        {
                            Snackbar.make(findViewById(R.id.toolbar), jObj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                    msPackage.setItems(packageList);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "memberSignup":
                try {
                    jArr = new JSONArray(response);
                    // Only the first object in the reply is examined.
                    jObj = jArr.getJSONObject(0);
                    String success = jObj.getString("Status");
                    if (success.equals("0")) {
                        Toast.makeText(this,jObj.getString("Description"),Toast.LENGTH_SHORT).show();
                        // On success the screen closes and control returns to the previous
                        // activity.
                        finish();
                    } else {
                            Toast.makeText(this,jObj.getString("Error Description"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    @Override
    public void onErrorHandler(VolleyError error, String tag) {
        hud.dismiss();
        // Failures are only logged: the HUD closes and the user sees no message.
        Log.d("volley Error",error.toString());
    }


}
