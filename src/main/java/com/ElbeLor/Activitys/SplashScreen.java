package com.ElbeLor.Activitys;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ElbeLor.Controller.AppController;
import com.ElbeLor.OfflineRecharge.OfflineModeActivity;
import com.ElbeLor.R;
import com.ElbeLor.Services.ConnectivityReceiver;
import com.ElbeLor.Utils.BaseActivity;
import com.ElbeLor.Utils.ForceUpdateChecker;
import com.ElbeLor.Utils.PrefManager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseActivity's execute delivers server replies to onResponseHandler or onErrorHandler.
 * AppController feeds connectivity changes in, and ForceUpdateChecker reports the version result
 * to onUpdateNeeded.
 */
public class SplashScreen extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener, ForceUpdateChecker.OnUpdateNeededListener{
    /**
     * Both hold the most recently parsed reply array and element, and are reassigned on every
     * reply.
     */
    private JSONObject obj;
    private JSONArray arr;
    /**
     * JSON body naming the server method and the ResellerID. It is serialized whole into params
     * under the single key Request.
     */
    private JSONObject companyLogoParam;
    private HashMap<String, String> params;
    private String requestURL;
    private AVLoadingIndicatorView pdialog;
    private TextView txtCopyRight;
    private PrefManager prefManager;
    private ImageView logoImg;
    public static final String PREFS_NAME = "LoginPrefs";
    public static final String COM_PREFS_NAME = "CompanyPrefs";
    private SharedPreferences settings;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     * One code covers both requested permissions.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
    private AlertDialog alertDialog;
    /**
     * Stays null until onUpdateNeeded shows the prompt. setSplash reads it to stand down once the
     * prompt exists.
     */
    private android.support.v7.app.AlertDialog updateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        prefManager = new PrefManager(getApplicationContext());
            bindViews();
        // The checker runs apart from the logo request started in bindViews, and each result is
        // handled by its own callback on this activity.
        new ForceUpdateChecker(this, this).check();

    }

    private void bindViews() {
        prefManager = new PrefManager(getApplicationContext());
        txtCopyRight = (TextView)findViewById(R.id.copy_right);
        pdialog = (AVLoadingIndicatorView)findViewById(R.id.pbMainProgresss);
        logoImg = (ImageView)findViewById(R.id.company_icon);
        // Every server call goes to this one domain URL. The MethodName inside the JSON body
        // selects what the server does.
        requestURL = AppController.domainName;
        try {
            companyLogoParam = new JSONObject();

            companyLogoParam.put("MethodName", "GetCompanyLogo");
            companyLogoParam.put("ResellerID", AppController.ResellerID);

            params = new HashMap<>();
            params.put("Request", companyLogoParam.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The spinner is shown only while the logo request is in flight.
        pdialog.setVisibility(View.VISIBLE);
        // The "logo" tag comes back in both handlers.
        execute(Request.Method.POST, requestURL, params, "logo");
        Log.d("RequestAPICall", params.toString());

       }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on every resume keeps AppController's listener pointing at this activity.
        // The check below reports an already-offline state right away instead of waiting for a
        // change.
        AppController.getInstance().setConnectivityListener(this);
        if (!ConnectivityReceiver.isConnected()) {
            onNetworkConnectionChanged(ConnectivityReceiver.isConnected());
        }

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only the offline case shows anything. Regaining the connection is ignored here.
        if(!isConnected){
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.ll_splash), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
            // The RETRY action opens the offline-mode screen as a new task and clears the existing
            // task, so back does not return to the splash.
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent offlineintent = new Intent(SplashScreen.this, OfflineModeActivity.class);
                            offlineintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(offlineintent);
                }
            });
        }
    }

    @Override
    public void onResponseHandler(String response, String tag_string_req) {
        // Hidden before parsing, so a malformed reply that throws below cannot leave the spinner
        // running.
        pdialog.setVisibility(View.GONE);
        Log.d("response String", response);

        try {
            // Each array element is handled on its own. Two successful elements store the details
            // twice and post two delayed routings; the second finds the activity already
            // finishing.
            arr = new JSONArray(response);
            for (int i = 0; i < arr.length(); i++) {

                obj = arr.getJSONObject(i);

                // Any Status other than "0" only shows that element's Error Description, so
                // nothing routes and the user stays on the splash.
                if (obj.getString("Status").equals("0")) {

                    prefManager.createCompanyDetails(obj.getString("CompanyName"), obj.getString("CompanyLogo"), obj.getString("CopyRight"));
                    txtCopyRight.setText(Html.fromHtml(obj.getString("CopyRight")));

                    // Only READ_PHONE_STATE is checked, but both it and READ_CONTACTS are
                    // requested. When asked, routing waits for onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(SplashScreen.this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SplashScreen.this,new String[]{Manifest.permission.READ_PHONE_STATE , Manifest.permission.READ_CONTACTS},
                                PERMISSIONS_REQUEST_READ_PHONE_STATE);
                    }else{
                        setSplash();
                    }

                } else {
                    Snackbar.make(findViewById(R.id.copy_right), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    private void setSplash() {
        // new Handler() binds to the calling thread's looper, and run() executes 3000 ms later.
        // The activity may have been routed away in between, hence the checks inside.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The update prompt's buttons route or leave for the store, and a splash that has
                // routed already stays as it is.
                if (isFinishing() || updateDialog != null) {
                    return;
                }
                // Go to the main screen when logged in, otherwise to login
                if (prefManager.isLoggedIn()) {
                    Intent successintent = new Intent(SplashScreen.this, MainActivity.class);
                    successintent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(successintent);
                } else {
                    Intent failactivity = new Intent(SplashScreen.this, LoginActivity.class);
                    failactivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(failactivity);
                }

                // close this activity
                finish();
            }
        }, 3000);

    }

    @Override
    public void onErrorHandler(VolleyError error, String tag_string_req) {
        pdialog.setVisibility(View.GONE);
        // Offline, the not-connected notice with its RETRY stays in place of the timeout notice.
        if (!ConnectivityReceiver.isConnected()) {
            onNetworkConnectionChanged(false);
        } else {
            Snackbar.make(findViewById(R.id.copy_right),"Connection Timeout Error !Connect After Some Time", Snackbar.LENGTH_LONG).show();
        }
        // Only the request tag is logged, not the error itself.
        Log.e("Volley Error", ""+tag_string_req);
    }

    ///////////////////////////////////////update dialog////////////////////////////
    @Override
    public void onUpdateNeeded(final String latest, final String current) {
        // TextUtils.equals counts two nulls as equal, so a null/null result routes at once. With
        // latest "2.1" and current "2.0", the prompt reads "A new version(v 2.1)".
        if (!TextUtils.equals(latest, current)) {
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Update");
            // Not cancelable, so back or an outside tap cannot close the prompt without a choice.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("update now",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // open the store page of this app
                            dialog.dismiss();
                            // The market URI opens the store page for this package. The splash is
                            // not finished, and because updateDialog is set, the delayed routing
                            // will not move it on.
                            Intent updateapp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(updateapp);
                        }
                    });

            alertDialogBuilder.setNegativeButton("update later",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // close the dialog box and continue into the app
                            dialog.dismiss();
                            // Same routing choice as setSplash: MainActivity when logged in,
                            // LoginActivity otherwise, then finish.
                            if (prefManager.isLoggedIn()) {
                                Intent successintent = new Intent(SplashScreen.this, MainActivity.class);
                                successintent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(successintent);
                            } else {
                                Intent failactivity = new Intent(SplashScreen.this, LoginActivity.class);
                                failactivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(failactivity);
                            }
                            finish();
                        }
                    });
            alertDialogBuilder
                    .setMessage("A new version(v " + latest + ") of the app is available! \nDo you want to update it now?");
            // Assigned before show, so a delayed setSplash run that fires while the prompt is up
            // already sees it.
            updateDialog = alertDialogBuilder.create();
            updateDialog.show();
        }else{
            // Versions match: route and finish at once. A later setSplash run then finds
            // isFinishing true and does nothing.
            if (prefManager.isLoggedIn()) {
                Intent successintent = new Intent(SplashScreen.this, MainActivity.class);
                successintent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(successintent);
            } else {
                Intent failactivity = new Intent(SplashScreen.this, LoginActivity.class);
                failactivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(failactivity);
            }
            finish();
        }
    }



     //////////result of the phone state permission request///////////////
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        // Only grantResults[0], the READ_PHONE_STATE entry as first in the requested array,
        // decides; the READ_CONTACTS result is not read. An empty result array falls to the denial
        // dialog.
        if(requestCode == PERMISSIONS_REQUEST_READ_PHONE_STATE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            setSplash();
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
            builder.setTitle("Permission Required");
            builder.setMessage("Please give permission after use this app");
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Ok sends the user to the home screen, and System.exit(0) then ends the whole
                    // process.
                    Intent goHome = new Intent(Intent.ACTION_MAIN);
                    goHome.addCategory(Intent.CATEGORY_HOME);
                    goHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goHome);
                    System.exit(0);
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }
}
