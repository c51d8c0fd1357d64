/*
 * Wraps Volley for subclasses. formRequest builds a StringRequest that sends its params as a form
 * body, with a five-minute timeout and no retries, and execute queues one on AppController under
 * its tag. ForceUpdateChecker also calls formRequest directly, without an activity.
 */
package com.ElbeLor.Utils;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.ElbeLor.Controller.AppController;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Every screen sends its requests through execute; the reply comes back to onResponseHandler, or a
 * failure to onErrorHandler, with the tag that execute was given.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 300000 ms is five minutes for the single attempt.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 300000;

    public void execute(int method, String url, HashMap<String, String> params, final String tag) {
        StringRequest request = formRequest(method, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    onResponseHandler(response, tag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", error.toString());
                onErrorHandler(error, tag);
            }
        });
        // The same tag goes to the queue as well as to both handlers.
        AppController.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * A request whose params go as form fields, sent once, as the API expects.
     */
    public static StringRequest formRequest(int method, String url, final Map<String, String> params,
                                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(method, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the caller's map itself, so changes made to it before the body is built
                // are sent too.
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // A retry count of 0 means a timeout goes straight to the error listener after one
        // attempt, so the backoff multiplier has no effect.
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

    public abstract void onResponseHandler(String response, String tag) throws JSONException;

    public abstract void onErrorHandler(VolleyError error, String tag);
}
