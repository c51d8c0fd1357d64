/*
 * Shows the remitter's details in three swipeable tabs and keeps the account balance in the
 * toolbar menu. setupViewPager adds the remitter, beneficiary and transaction fragments in that
 * order. The page listener maps those same positions, 0 to 2, to the toolbar title. Every onResume
 * posts a GetBalance request. The reply and the menu can arrive in either order, so the balance is
 * cached in balanceAmt and applied by whichever comes second.
 */
package com.ElbeLor.Activitys;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ElbeLor.Adapter.ViewPagerAdapter;
import com.ElbeLor.Controller.AppController;
import com.ElbeLor.Fragments.BeneficiaryFragment;
import com.ElbeLor.Fragments.DMRTransactionSummarryFragment;
import com.ElbeLor.Fragments.RemitterFragment;
import com.ElbeLor.R;
import com.ElbeLor.Utils.BaseActivity;
import com.ElbeLor.Utils.PrefManager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrollableTabsActivity extends BaseActivity {

    private KProgressHUD hud;
    private Menu menu;
    /**
     * balanceAmt stays null until a successful balance reply, which is how onCreateOptionsMenu
     * knows whether there is a value to show.
     */
    private String UserID, Password, balanceAmt;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private TextView titleView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tariff_plan_layout);
        bindView();
    }

    private void bindView(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleView = (TextView) findViewById(R.id.toolbar_title);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        PrefManager prefManager = new PrefManager(getApplicationContext());

        // Matches the title onPageSelected gives position 0, because the listener is not called
        // for the page shown first.
        titleView.setText("Remitter Detail");
        // A limit of 3 covers every other page of the three, so no fragment is destroyed while
        // swiping between them.
        viewPager.setOffscreenPageLimit(3);
        setupViewPager(viewPager);
        tabLayout = (SmartTabLayout) findViewById(R.id.tabs);
        tabLayout.setViewPager(viewPager);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(120);

        // A tap on a tab also selects its page, so taps and swipes both set the title.
        tabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        titleView.setText("Remitter Detail");
                        break;
                    case 1:
                        titleView.setText("Beneficiary List");
                        break;
                    case 2:
                        titleView.setText("DMR Transaction");
                        break;
                }
            }
        });

        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");

    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Insertion order sets the tab positions that onPageSelected switches on, so reordering
        // these calls means changing the title cases too.
        adapter.addFragment(new RemitterFragment(), "Remitter");
        adapter.addFragment(new BeneficiaryFragment(), "Beneficiary");
        adapter.addFragment(new DMRTransactionSummarryFragment(), "Transaction");
        viewPager.setAdapter(adapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menutitle) {
        super.onCreateOptionsMenu(menutitle);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menutitle);
        menu = menutitle;
        // The balance may have arrived before the menu was built.
        if (balanceAmt != null) {
            updateMenuTitles(balanceAmt);
        }
        return true;

    }

    /**
     * Writes the rupee sign, a space and the amount into the balance item, so "250.00" shows as "₹
     * 250.00". If menu is still null, the resulting exception is caught and printed, and the
     * cached balanceAmt is applied later from onCreateOptionsMenu.
     */
    private void updateMenuTitles(String amt) {
        try {
            MenuItem balanceMenuItem = menu.findItem(R.id.action_balance);
            balanceMenuItem.setTitle("\u20B9" + " " + amt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on every return to the screen, so the balance refreshes each time. UserID and Password
     * are already loaded because onCreate ran bindView first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            JSONObject json = new JSONObject();
            json.put("MethodName", "GetBalance");
            json.put("UserID", UserID);
            json.put("Password", Password);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Request", json.toString());
            hud.show();
            execute(Request.Method.POST, AppController.domainName, params, "getBalance");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponseHandler(String response, String tag) {
        hud.dismiss();
        Log.d("Response String balance", response);
        switch (tag) {

            case "getBalance":
                try {
                    // The reply is a JSON array. Each entry with Status "0" overwrites balanceAmt
                    // and the menu title, so the last such entry wins; entries with other statuses
                    // are skipped.
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            balanceAmt = obj.getString("Balance");
                            updateMenuTitles(balanceAmt);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }

    }

    @Override
    public void onErrorHandler(VolleyError error, String tag) {
        hud.dismiss();
        Log.e("Volley Error", error.toString());
    }
}
