package com.ElbeLor.Controller;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.ElbeLor.Models.Data;
import com.ElbeLor.R;
import com.ElbeLor.Services.ConnectivityReceiver;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: it holds the API addresses, the one Volley queue, and the state that screens
 * share (the current remitter and the last surcharge).
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();
    /** The reseller this build belongs to. */
    public static final String ResellerID = "1";
    /** Main, sign-up and money-transfer APIs, built from the api_base_url setting. */
    public static String domainName, signupURL, DMR_Url;
    /** The remitter and beneficiaries of the money-transfer screens. */
    public static Data dataObj;
    public static String surchargeAmt;

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        String baseUrl = getString(R.string.api_base_url);
        domainName = baseUrl + "api/main";
        signupURL = baseUrl + "api/signup";
        DMR_Url = baseUrl + "api/dmr";
        // Connectivity changes reach only receivers registered at run time.
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
