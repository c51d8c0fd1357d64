package com.ElbeLor.Fragments;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.ElbeLor.Controller.AppController;
import com.ElbeLor.Utils.BaseActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

/**
 * Each response reaches the subclass with the code given to execute, so one fragment can route
 * several requests through one handler by switching on that code.
 */
public abstract class BaseFragment extends Fragment {

    public void execute(int method, String url, final HashMap<String, String> requestBody, final String response_code) {

        StringRequest request = BaseActivity.formRequest(method, url, requestBody, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("response", response);

                // A fragment that has left its activity has no screen for the reply.
                if (isAdded()) {
                    onResponseHandler(response, response_code);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", error.toString());
                if (isAdded()) {
                    onErrorResponseHandler(error);
                }
                // This toast runs after the subclass handler, for every kind of error. It uses the
                // application, since the fragment may have left its activity by then.
                Toast.makeText(AppController.getInstance(), "Server is busy Please try after some time", Toast.LENGTH_SHORT).show();
            }
        });
        // The request is sent once, as form fields, and can wait up to five minutes before the
        // error listener fires.
        AppController.getInstance().addToRequestQueue(request);
    }

    public abstract void onResponseHandler(String response, String response_code);

    public abstract void onErrorResponseHandler(VolleyError error);

}
