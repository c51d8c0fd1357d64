/*
 * Home screen whose four buttons share one click handler that maps the tapped view to the screen
 * it opens. While in front, it also takes the shared connectivity listener slot.
 */
package com.ElbeLor.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ElbeLor.Controller.AppController;
import com.ElbeLor.R;
import com.ElbeLor.Services.ConnectivityReceiver;

/**
 * Home after login: the way into the wallet, member registration, contact us and the plans.
 */
public class MainActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.app_name);
        findViewById(R.id.btn_wallet).setOnClickListener(this);
        findViewById(R.id.btn_member_registration).setOnClickListener(this);
        findViewById(R.id.btn_contact_us).setOnClickListener(this);
        findViewById(R.id.btn_browse_plans).setOnClickListener(this);
    }

    /**
     * Any view id not matched below, including the browse plans button, opens BrowsePlansActivity.
     * A new button wired to this listener needs its own case.
     */
    @Override
    public void onClick(View view) {
        Class<?> screen;
        switch (view.getId()) {
            case R.id.btn_wallet:
                screen = WalletActivity.class;
                break;
            case R.id.btn_member_registration:
                screen = MemberRegistration.class;
                break;
            case R.id.btn_contact_us:
                screen = ContactUs.class;
                break;
            default:
                screen = BrowsePlansActivity.class;
                break;
        }
        startActivity(new Intent(this, screen));
    }

    /**
     * The connectivity listener is a single static slot, so each screen claims it again on resume.
     * The one-off check catches a drop that happened while another screen held the slot.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
        if (!ConnectivityReceiver.isConnected()) {
            onNetworkConnectionChanged(false);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection is reported; a restored one shows nothing.
        if (!isConnected) {
            ConnectivityReceiver.showNotConnected(findViewById(R.id.toolbar));
        }
    }
}
