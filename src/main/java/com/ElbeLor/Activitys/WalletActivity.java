/*
 * Lists two wallet options in a RecyclerView and opens the screen for the tapped row. The labels,
 * the icons and SCREENS are parallel arrays: row 0 opens TransactionHistory and row 1 opens
 * DMRLogin. A new option needs an entry at the same index in all three arrays.
 */
package com.ElbeLor.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ElbeLor.Adapter.MyWalletAdapter;
import com.ElbeLor.Controller.AppController;
import com.ElbeLor.R;
import com.ElbeLor.Services.ConnectivityReceiver;

/**
 * The wallet menu: transaction history and money transfer.
 */
public class WalletActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, MyWalletAdapter.ItemClickListener {

    /**
     * Order must match the labels passed to MyWalletAdapter in onCreate.
     */
    private static final Class<?>[] SCREENS = {TransactionHistory.class, DMRLogin.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText("My Wallet");

        RecyclerView walletList = findViewById(R.id.wallet_list);
        walletList.setLayoutManager(new LinearLayoutManager(this));
        walletList.setAdapter(new MyWalletAdapter(this, new String[]{"Transaction History", "Money Transfer"},
                new int[]{R.drawable.ic_transaction_history, R.drawable.ic_money_transfer}, this));
    }

    @Override
    public void OnClick(int pos) {
        // The tapped row's index picks the class straight from SCREENS; no other mapping is kept.
        startActivity(new Intent(this, SCREENS[pos]));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Claims the static connectivity listener on every resume, then checks once in case the
        // link dropped while another screen was in front.
        AppController.getInstance().setConnectivityListener(this);
        if (!ConnectivityReceiver.isConnected()) {
            onNetworkConnectionChanged(false);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // A restored connection shows nothing here.
        if (!isConnected) {
            ConnectivityReceiver.showNotConnected(findViewById(R.id.toolbar));
        }
    }
}
