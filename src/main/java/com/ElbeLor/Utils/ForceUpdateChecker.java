/*
 * check posts a GetAppVersion request to AppController.domainName under the tag appVersion,
 * sending a JSON string with the reseller id in the Request form field. The reply is a JSON array
 * whose first object must have Status "0"; its Version is then compared with the installed
 * versionName, and the listener hears both values only when they differ. A parse failure, a
 * missing package or a network error is logged, and any other status is ignored; in none of these
 * cases is anything reported.
 */
package com.ElbeLor.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.ElbeLor.Controller.AppController;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the main API for the latest version of the app and tells the listener when the installed
 * one differs.
 */
public class ForceUpdateChecker {

    private final Context context;
    /**
     * Called from the Volley reply listener, which runs on the main thread, at most once per
     * check.
     */
    private final OnUpdateNeededListener onUpdateNeededListener;

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String latest, String current);
    }

    public ForceUpdateChecker(Context context, OnUpdateNeededListener onUpdateNeededListener) {
        this.context = context;
        this.onUpdateNeededListener = onUpdateNeededListener;
    }

    public void check() {
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject versionParam = new JSONObject();
            versionParam.put("MethodName", "GetAppVersion");
            versionParam.put("ResellerID", AppController.ResellerID);
            params.put("Request", versionParam.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppController.getInstance().addToRequestQueue(BaseActivity.formRequest(Request.Method.POST,
                AppController.domainName, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONArray(response).getJSONObject(0);
                            if (obj.getString("Status").equals("0")) {
                                String latest = obj.getString("Version");
                                String current = context.getPackageManager()
                                        .getPackageInfo(context.getPackageName(), 0).versionName;
                                // Any difference triggers the listener, including an older version
                                // on the server: "2.0" against an installed "2.1" is still
                                // reported.
                                if (!TextUtils.equals(latest, current)) {
                                    onUpdateNeededListener.onUpdateNeeded(latest, current);
                                }
                            }
                        } catch (JSONException | PackageManager.NameNotFoundException e) {
                            // Covers a reply that is not an array or lacks Status or Version, and
                            // an installed package that can't be found.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged, so with no connection no update prompt
                        // appears.
                        Log.e("Version check", error.toString());
                    }
                }), "appVersion");
    }
}
