/*
 * Offline notice screen. On create it sets up the toolbar and the Retry button. On each resume it
 * registers itself with AppController as the connectivity listener and shows the not-connected
 * snackbar if the device is still offline. Retry restarts the splash in a fresh task when a
 * network is up, and otherwise repeats the snackbar.
 */
package com.ElbeLor.OfflineRecharge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ElbeLor.Activitys.SplashScreen;
import com.ElbeLor.Controller.AppController;
import com.ElbeLor.R;
import com.ElbeLor.Services.ConnectivityReceiver;

/**
 * Shown when the splash finds the device offline; Retry goes back to the splash once connected.
 */
public class OfflineModeActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_mode);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title comes from the custom toolbar_title view, so the default action-bar title is
        // hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText("Offline");
        findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConnectivityReceiver.isConnected()) {
                    Intent splash = new Intent(OfflineModeActivity.this, SplashScreen.class);
                    // NEW_TASK together with CLEAR_TASK wipes this screen and any screens beneath
                    // it, so Back from the splash can't return here.
                    splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(splash);
                    finish();
                } else {
                    onNetworkConnectionChanged(false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume because the receiver holds a single listener, and another
        // screen may have taken that slot while this one was paused.
        AppController.getInstance().setConnectivityListener(this);
        if (!ConnectivityReceiver.isConnected()) {
            onNetworkConnectionChanged(false);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // A reconnect shows nothing here; the user still taps Retry to leave.
        if (!isConnected) {
            ConnectivityReceiver.showNotConnected(findViewById(R.id.toolbar));
        }
    }
}
