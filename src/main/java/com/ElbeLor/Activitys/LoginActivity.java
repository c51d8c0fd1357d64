/*
 * Shows a login form and a forgot-password dialog, builds a JSON request for each, and posts it as
 * the single "Request" form field to AppController.domainName through the inherited execute
 * method. Both flows share the params field and the progress HUD, and onResponseHandler tells
 * their replies apart by the tag ("getLogin" or "getForgot"), reading the first object of a JSON
 * array reply. On a login Status of "0" the server's user details, the typed credentials, the IPv4
 * address and the IMEI are stored through PrefManager, and MainActivity starts as a fresh task.
 * READ_PHONE_STATE is requested at creation, and the IMEI is read only once that permission is
 * held, so imei_number stays null until then.
 */
package com.ElbeLor.Activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ElbeLor.Controller.AppController;
import com.ElbeLor.R;
import com.ElbeLor.Services.ConnectivityReceiver;
import com.ElbeLor.Utils.BaseActivity;
import com.ElbeLor.Utils.PrefManager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity  implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * ipAddress is filled once in bindViews and may be null; imei_number is filled only by
     * setDeviceImei.
     */
    private String ipAddress,imei_number;
    public static final String PREFS_NAME = "LoginPrefs";
    private EditText editUserName;
    private EditText editUserPass;
    private TextInputLayout userName;
    private TextInputLayout userPass;
    private Toolbar toolbar;
    /**
     * obj and arr hold the parsed reply and are reused by both the login and forgot branches.
     */
    private JSONObject obj;
    private JSONArray arr;
    private PrefManager prefManager;
    private KProgressHUD hud;
    private TextView forgot;
    /**
     * Replaced on every button tap; whichever map was built last is the one handed to execute.
     */
    private HashMap<String, String> params;
    private String requestURL;
    private AlertDialog alertDialog;
    private FancyButton login_btn;
    private ImageView AppLogo;
    /**
     * Captured at tap time and read again in onResponseHandler, where they are stored as the saved
     * credentials.
     */
    private String UserName,Pass;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this request.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
    private TelephonyManager telephonyManager;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        // Must run first: it creates prefManager, hud and the views that the next lines and
        // listeners use.
        bindViews();
        Log.e("image",prefManager.getKeyComLogo());
        // If the permission is already held the IMEI is read now; otherwise it is read when
        // onRequestPermissionsResult reports a grant.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_PHONE_STATE},
                    PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
        else
        {
           setDeviceImei();
        }
        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on each tap; the alertDialog field keeps the latest one so
                // the send button can dismiss it.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.forgot_password_alert, null);
                alertDialogBuilder.setView(dialogView);
                final EditText num = (EditText) dialogView.findViewById(R.id.alert_mobile);
                Button send_link = dialogView.findViewById(R.id.btn_send);
                send_link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String mob=num.getText().toString().trim();
                        JSONObject jObjectforgot = new JSONObject();
                        try {
                            jObjectforgot.put("MethodName","GetForgotPassword");
                            jObjectforgot.put("UserID",mob);
                            params = new HashMap<String, String>();
                            params.put("Request", jObjectforgot.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty entry, or one that PhoneNumberUtils.isGlobalPhoneNumber
                        // rejects, keeps the dialog open with an error and sends nothing.
                        if (TextUtils.isEmpty(mob) || !PhoneNumberUtils.isGlobalPhoneNumber(mob)) {
                            num.setError("Enter a Valid Mobile number");
                        }
                        else
                        {
                            // The HUD stays up until onResponseHandler or onErrorHandler dismisses
                            // it.
                            hud.show();
                            alertDialog.dismiss();
                            execute(Request.Method.POST, requestURL, params, "getForgot");
                        }
                    }
                });


                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the forgot-password number, these values are not trimmed before use.
                UserName=editUserName.getText().toString();
                Pass=editUserPass.getText().toString();
                JSONObject jObjectRes = new JSONObject();
                try {
                    jObjectRes.put("MethodName","GetLoginDetails");
                    jObjectRes.put("UserID",UserName);
                    jObjectRes.put("Password",Pass);
                    // ipAddress is null when no non-loopback IPv4 address was found, and
                    // JSONObject.put with a null value leaves the key out of the request.
                    jObjectRes.put("IPAddress",ipAddress);
                    jObjectRes.put("AppType","B2B");
                    jObjectRes.put("ResellerID",AppController.ResellerID);
                    params = new HashMap<String, String>();
                    params.put("Request", jObjectRes.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The && short-circuits, so the password error only appears once the user name
                // passes validateMobile.
                if (validateMobile() && validatePass()) {

                    hud.show();
                    execute(Request.Method.POST, requestURL, params, "getLogin");
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult( int requestCode,  String[] permissions,  int[] grantResults) {

        // Only this request code is handled; a denial leaves imei_number null.
        if (requestCode == PERMISSIONS_REQUEST_READ_PHONE_STATE) {

            // grantResults can be empty when the permission request is interrupted, hence the
            // length check.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Permission granted!
                setDeviceImei();
            }
        }
    }

    /**
     * Both callers reach this only once READ_PHONE_STATE is granted, which is why the lint
     * permission warning is suppressed.
     */
    @SuppressLint("MissingPermission")
    private void setDeviceImei(){
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        imei_number = telephonyManager.getDeviceId();
    }
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

         // The same HUD instance is shown for both the login and forgot-password requests.
         hud = KProgressHUD.create(LoginActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        prefManager = new PrefManager((getApplicationContext()));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Both the login and forgot-password requests are posted to this one URL.
        requestURL=AppController.domainName;
        forgot=findViewById(R.id.forgot_pass);
        // The address is read once here and is not refreshed if the network changes later.
        ipAddress = getMobileIPAddress();
        editUserName=findViewById(R.id.input_username);
        editUserPass=findViewById(R.id.input_pass);
        // Loads the font from the app assets; Typeface.createFromAsset throws if the file is
        // absent.
        Typeface typefaceEditBoxHeading = Typeface.createFromAsset(getAssets(), "Verdana.ttf");
        editUserName.setTypeface(typefaceEditBoxHeading);
        editUserPass.setTypeface(typefaceEditBoxHeading);
        AppLogo=findViewById(R.id.company_icon);
        login_btn=findViewById(R.id.login);
    }

    /**
     * Checks only that the Pass captured at tap time is non-empty.
     */
    private boolean validatePass() {
        if (!TextUtils.isEmpty(Pass)) {
            return true;
        }
        else {
            editUserPass.setError("Password can't be blank");
            return false;
        }
    }

    /**
     * The same "can't be blank" message is shown both for an empty entry and for one
     * isGlobalPhoneNumber rejects.
     */
    private boolean validateMobile() {
        if (TextUtils.isEmpty(UserName) || !PhoneNumberUtils.isGlobalPhoneNumber(UserName)) {
            editUserName.setError("Register Mobile can't be blank");
            return false;
        }
        return true;
    }

    public String getMobileIPAddress()
    {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("IP Address", "Exception in Get IP Address: "+ ex.toString());
        }
        return null;
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection shows a message; regaining it shows nothing.
        if (!isConnected) {
            Snackbar snackbar1 = Snackbar.make(findViewById(R.id.toolbar),
                    "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
            View sbView1 = snackbar1.getView();
            // Looks up the Snackbar's own text view by the design library id to colour it white.
            TextView textView1 = (TextView) sbView1.findViewById(R.id.snackbar_text);
            textView1.setTextColor(Color.WHITE);
            snackbar1.show();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registers this activity as the app-wide connectivity listener on every resume, then
        // shows the offline banner at once if already disconnected.
        AppController.getInstance().setConnectivityListener(this);
        if (!ConnectivityReceiver.isConnected()){
            onNetworkConnectionChanged(ConnectivityReceiver.isConnected());
        }
    }

    @Override
    public void onResponseHandler(String response, String tag)  {
        // Dismissed first so the HUD closes for every tag, including unparseable replies.
        hud.dismiss();
        if(tag.equals("getLogin")){
            try {
                arr = new JSONArray(response);
                obj = arr.getJSONObject(0);
                // The login branch compares Status as the string "0", while the forgot branch
                // reads it with getInt, which also accepts a numeric string.
                if(obj.getString("Status").equals("0"))
                {
                    // Argument order must match createUserDetails; the user name and password
                    // stored are the typed values, not ones from the reply.
                    prefManager.createUserDetails(obj.getString("FirstName"), obj.getString("Mobile"), obj.getString("PackageID"), obj.getString("MemberID"), obj.getString("Email"), obj.getString("LastName"), obj.getString("Address"), UserName, Pass, obj.getString("DateOfBirth"), ipAddress, imei_number);

                    Toast.makeText(this, "Login Successfully", Toast.LENGTH_SHORT).show();
                    Intent login=new Intent(LoginActivity.this,MainActivity.class);
                    // CLEAR_TASK together with NEW_TASK empties the back stack, so going back from
                    // MainActivity does not return to this screen.
                    login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(login);
                    finish();
                }
                else
                {
                    // The error text is read from the key "Error Description", which contains a
                    // space.
                    Snackbar.make(findViewById(R.id.toolbar), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();

                }
            } catch (JSONException e) {
                // A parse failure is only logged; the HUD is already gone and the form stays as it
                // was.
                e.printStackTrace();
            }
        }
        else if(tag.equals("getForgot"))
        {
            try {
                arr = new JSONArray(response);
                obj = arr.getJSONObject(0);
                if(obj.getInt("Status")==0)
                {
                    Snackbar.make(findViewById(R.id.toolbar),obj.getString("Message"), Snackbar.LENGTH_LONG).show();

                }
                else
                {
                    Snackbar.make(findViewById(R.id.toolbar), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorHandler(VolleyError error, String tag) {
        hud.dismiss();
        // Every Volley failure, for either tag, shows the same timeout message.
        Snackbar.make(findViewById(R.id.toolbar), "Connection Timeout Error !Connect After Some Time", Snackbar.LENGTH_LONG).show();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.loginmenu, menu);
        // Returning true makes the inflated loginmenu visible.
        return true;
    }

    @Override
    public void onBackPressed() {

        // Back asks for confirmation first: confirm finishes with a fade transition, cancel only
        // closes the dialog.
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Are you sure?")
                .setContentText("You want to Exit")
                .setConfirmText("Yes,Exit!")
                .setCancelText("No,Thanks!")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .show();

    }
}
