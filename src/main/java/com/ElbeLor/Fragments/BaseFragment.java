package com.ElbeLor.Fragments;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.ElbeLor.Controller.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Each response reaches the subclass with the code given to execute, so one fragment can route
 * several requests through one handler by switching on that code.
 */
public abstract class BaseFragment extends Fragment {

    private static final int DEFAULT_MAX_RETRY = 0;
    private static final int MY_SOCKET_TIMEOUT_MS = 300000;

    public void execute(int method, String url, final HashMap<String, String> requestBody, final String response_code) {

        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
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
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // These pairs are sent as form fields, matching the content type below.
                return requestBody;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // The timeout is 300000 ms (5 minutes) and there are 0 retries, so a request is sent once
        // and can wait up to five minutes before the error listener fires.
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DEFAULT_MAX_RETRY,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(request);
    }

    public abstract void onResponseHandler(String response, String response_code);

    public abstract void onErrorResponseHandler(VolleyError error);

}
