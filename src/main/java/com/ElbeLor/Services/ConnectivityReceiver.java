/*
 * Broadcast receiver that, on each delivery, checks the active network through AppController's
 * ConnectivityManager and passes the result to the one static listener, if one is set. Screens
 * also call isConnected and showNotConnected directly.
 */
package com.ElbeLor.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.ElbeLor.Controller.AppController;

/**
 * Tells the listener that AppController was given last whenever connectivity changes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * A single static slot: a newly set listener replaces the old one, and the old one stays
     * referenced here until it is replaced.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected());
        }
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Connecting counts as connected, so a network that is still coming up passes; with no
        // active network this returns false.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * The not-connected notice that the screens show, on the screen that holds anchor.
     */
    public static void showNotConnected(View anchor) {
        Snackbar snackbar = Snackbar.make(anchor, "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
        // The snackbar's own text view is fetched only to make its text white.
        TextView textView = snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
