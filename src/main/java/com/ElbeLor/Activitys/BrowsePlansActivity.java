/*
 * Asks for a mobile number, operator and circle in a dialog, posts one GetPlans request to the
 * main API, and turns the reply into tabs. onCreate loads the stored user ID and password before
 * showSearch, because the fetch button's handler copies them into the request. That handler also
 * stores mobile, operator and circle in fields that onResponseHandler later hands to every tab. A
 * tap on a plan arrives in onTariffPlanSelected, which ends the screen with the plan's amount as
 * its result.
 */
package com.ElbeLor.Activitys;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ElbeLor.Adapter.ViewPagerAdapter;
import com.ElbeLor.Controller.AppController;
import com.ElbeLor.Fragments.FullTalktime;
import com.ElbeLor.R;
import com.ElbeLor.Utils.BaseActivity;
import com.ElbeLor.Utils.PrefManager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the tariff plans of a mobile's operator and circle and shows one FullTalktime tab for
 * each recharge type. The chosen plan's amount is shown and returned as this screen's result.
 */
public class BrowsePlansActivity extends BaseActivity implements FullTalktime.OnTariffPlanSelectedListener {

    /**
     * Built once in onCreate and shown just before the request goes out. Both the reply handler
     * and the error handler dismiss it as their first step.
     */
    private KProgressHUD hud;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private String UserID, Password, mobile, operator;
    /**
     * One-based circle code, sent as Circle and passed to each tab.
     */
    private int circle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tariff_plan_layout);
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
        ((TextView) findViewById(R.id.toolbar_title)).setText("Browse Plans");
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        HashMap<String, String> user = new PrefManager(getApplicationContext()).getUserDetails();
        UserID = user.get("userId");
        Password = user.get("password");
        // The search dialog opens at once; leaving it without fetching leaves the pager with no
        // adapter and no tabs.
        showSearch();
    }

    private void showSearch() {
        View dialogView = getLayoutInflater().inflate(R.layout.browse_plans_alert, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        final EditText edtMobile = dialogView.findViewById(R.id.input_plan_mobile);
        final MaterialSpinner msOperator = dialogView.findViewById(R.id.plan_operator);
        final MaterialSpinner msCircle = dialogView.findViewById(R.id.plan_circle);
        final String[] operators = getResources().getStringArray(R.array.operators);
        msOperator.setItems(operators);
        msCircle.setItems(getResources().getStringArray(R.array.circles));
        dialogView.findViewById(R.id.btn_fetch_plans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobile = edtMobile.getText().toString().trim();
                // A blank entry, or one that PhoneNumberUtils.isGlobalPhoneNumber rejects, keeps
                // the dialog open and puts the error on the field.
                if (TextUtils.isEmpty(mobile) || !PhoneNumberUtils.isGlobalPhoneNumber(mobile)) {
                    edtMobile.setError("Enter a Valid Mobile number");
                    return;
                }
                // The spinner was filled from this same operators array, so its selected index
                // picks the name that is sent: index 0 sends the array's first entry.
                operator = operators[msOperator.getSelectedIndex()];
                // Circle codes start at 1, in the order of the circles array.
                circle = msCircle.getSelectedIndex() + 1;
                HashMap<String, String> params = new HashMap<>();
                try {
                    JSONObject json = new JSONObject();
                    json.put("MethodName", "GetPlans");
                    json.put("UserID", UserID);
                    json.put("Password", Password);
                    json.put("Operator", operator);
                    json.put("Circle", circle);
                    json.put("MobileNumber", mobile);
                    params.put("Request", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog closes before the request goes out, and the HUD covers the wait.
                alertDialog.dismiss();
                hud.show();
                // This screen sends only this one request, and onResponseHandler here does not
                // read the tag.
                execute(Request.Method.POST, AppController.domainName, params, "getPlans");
            }
        });
        alertDialog.show();
    }

    @Override
    public void onResponseHandler(String response, String tag) throws JSONException {
        hud.dismiss();
        JSONObject obj = new JSONObject(response);
        // Status "0" is success; any other value shows the server's ErrorDescription and leaves
        // the tabs as they were.
        if (obj.getString("Status").equals("0")) {
            JSONArray plans = obj.getJSONArray("PlanDescription");
            List<String> rechargeTypes = new ArrayList<>();
            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            // One tab per distinct recharge_type, in first-seen order: types A, B, A give tabs A
            // and B. Each tab gets the whole reply plus its own type, not a filtered slice of it.
            for (int i = 0; i < plans.length(); i++) {
                String type = plans.getJSONObject(i).getString("recharge_type");
                if (!rechargeTypes.contains(type)) {
                    rechargeTypes.add(type);
                    adapter.addFragment(FullTalktime.newInstance(operator, circle, mobile, type, response), type);
                }
            }
            // Every page is added before the adapter is attached, so the pager and tab strip see
            // the full set at once.
            viewPager.setAdapter(adapter);
            tabLayout.setViewPager(viewPager);
        } else {
            Snackbar.make(findViewById(R.id.toolbar), obj.getString("ErrorDescription"), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onErrorHandler(VolleyError error, String tag) {
        hud.dismiss();
        // Every Volley failure, not only a timeout, ends here with this same message.
        Snackbar.make(findViewById(R.id.toolbar), "Connection Timeout Error !Connect After Some Time", Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onTariffPlanSelected(String amount) {
        Toast.makeText(this, "Selected Plan : \u20B9 " + amount, Toast.LENGTH_SHORT).show();
        // The amount goes back as the String extra Amount with RESULT_OK, for a caller that
        // started this screen for a result.
        setResult(RESULT_OK, new Intent().putExtra("Amount", amount));
        finish();
    }
}
