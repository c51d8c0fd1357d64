/*
 * Shows one tab of tariff plans taken from a plan-fetch response passed in as an argument, keeping
 * only the plans whose recharge_type matches the tab's rctype. newInstance packs operator, circle,
 * mobile, rctype and the response text into the arguments, onCreate reads them back, and
 * onCreateView parses the stored response through handleResponse when it is not empty. The adapter
 * receives the host activity, cast in onAttach to OnTariffPlanSelectedListener, so a chosen plan's
 * amount reaches the activity. getFullTalktime builds a GET request for a single page, and its
 * response is only logged.
 */
package com.ElbeLor.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ElbeLor.Adapter.TariffPlanAdapter;
import com.ElbeLor.Controller.AppController;
import com.ElbeLor.Models.TariffPlanList;
import com.ElbeLor.R;
import com.ElbeLor.Services.ConnectivityReceiver;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullTalktime extends BaseFragment implements ConnectivityReceiver.ConnectivityReceiverListener {


    /**
     * Set in onAttach from the host activity and handed to each new adapter.
     */
    public OnTariffPlanSelectedListener onTariffPlanSelectedListener;
    private KProgressHUD hud;
    private View view;
    private RecyclerView recyclerView;
    private String operator,mobile,rctype,response;
    private int circle;
    private List<TariffPlanList> tariffPlanList = new ArrayList<>();
    private TariffPlanAdapter tariffPlanAdapter;
    private int pageNo = 0;
    private HashMap<String, String> params= new HashMap<>();
    private AVLoadingIndicatorView pdialog;
    private Context context;
    /**
     * True when the last parsed response had Status 0; decides whether handleResponse shows plans
     * or the error text.
     */
    private boolean flag;


    public FullTalktime() {
    }

    /**
     * Responses to getFullTalktime only hide the indicators and log the body; the list is built
     * from the argument response instead.
     */
    @Override
    public void onResponseHandler(String s, String response_code) {
        pdialog.setVisibility(View.GONE);
        hud.dismiss();
        Log.d("response", s);
    }

    @Override
    public void onErrorResponseHandler(VolleyError error) {
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Log.e("Volley Error", error.toString());

    }


    /**
     * Implemented by the host activity; onAttach casts to it, so a host without it throws
     * ClassCastException on attach.
     */
    public interface OnTariffPlanSelectedListener {
        void onTariffPlanSelected(String amount);
    }


    /**
     * Keys written here must match those read in onCreate, including the capitalised Rctype.
     */
    public static FullTalktime newInstance(String operator, int circle, String mobile,String rctype,String response) {
        FullTalktime fragment = new FullTalktime();
        Bundle args = new Bundle();
        args.putString("operator", operator);
        args.putInt("circle", circle);
        args.putString("mobile", mobile);
        args.putString("Rctype", rctype);
        args.putString("response", response);
        Log.d("start plans:", operator + circle + mobile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onTariffPlanSelectedListener = (OnTariffPlanSelectedListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null unless the fragment came from newInstance, so creating it any other
        // way fails here; missing keys fall back to empty text or to circle 0.
        operator = getArguments().getString("operator", "");
        circle = getArguments().getInt("circle", 0);
        mobile = getArguments().getString("mobile", "");
        rctype = getArguments().getString("Rctype","");
        response = getArguments().getString("response","");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fulltalktime_layout, container, false);
        context = getActivity();
        recyclerView = (RecyclerView)  view.findViewById(R.id.recharge_history_list);
        recyclerView.setHasFixedSize(true);
        pdialog = (AVLoadingIndicatorView) view.findViewById(R.id.pbPaginationProgress);
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // An empty or absent response leaves the list blank and sends nothing.
        if(response!=null && response.length()>0){
            handleResponse();
        }
        return view;
    }

    private void handleResponse() {
        try {
            // The pager rebuilds a tab's view, so the plans are listed anew each time.
            tariffPlanList.clear();
            JSONObject jsonObject = new JSONObject(response);
            // Status 0 marks success; the plans then come from PlanDescription.
            if (jsonObject.getString("Status").equals("0")) {
                JSONArray plansArray = jsonObject.getJSONArray("PlanDescription");
                flag = true;
                for (int i = 0; i < plansArray.length(); i++) {
                    JSONObject planObject = plansArray.getJSONObject(i);
                    TariffPlanList tariffList = new TariffPlanList();
                    // Case-insensitive match against the tab's rctype; plans of other types are
                    // skipped, so each tab lists only its own kind.
                    if(planObject.getString("recharge_type").equalsIgnoreCase(rctype)) {
                        tariffList.setId(planObject.getInt("id"));
                        tariffList.setOperatorID(planObject.getString("operator_id"));
                        tariffList.setCircleId(planObject.getString("circle_id"));
                        tariffList.setRechargeAmount(planObject.getString("recharge_amount"));
                        tariffList.setRechargeTalktime(planObject.getString("recharge_talktime"));
                        tariffList.setRechargeValidity(planObject.getString("recharge_validity"));
                        tariffList.setRechargeShortDesc(planObject.getString("recharge_short_desc"));
                        tariffList.setRechargeLongDesc(planObject.getString("recharge_long_desc"));
                        tariffList.setRechargeType(planObject.getString("recharge_type"));
                        tariffPlanList.add(tariffList);
                    }
                }
            } else {
                flag = false;
            }

            // pageNo is only ever 0 in this class, so each successful parse sets a new adapter. On
            // failure the ErrorDescription text is shown; if that key is missing, getString throws
            // and the catch only prints the trace.
            if (flag && pageNo == 0) {
                tariffPlanAdapter = new TariffPlanAdapter(tariffPlanList, recyclerView, onTariffPlanSelectedListener);
                recyclerView.setAdapter(tariffPlanAdapter);
            } else if (flag && pageNo != 0) {
                tariffPlanAdapter.notifyDataSetChanged();
            } else {
                Snackbar.make(view.findViewById(R.id.empty), jsonObject.getString("ErrorDescription"), Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //Method to load data dynamically
    private void loadNextDataFromApi(int offset) {
        getFullTalktime(offset);
    }

    @Override
    public void onResume() {
        super.onResume();
        // register connection status listener
        AppController.getInstance().setConnectivityListener(this);
        // On each resume this fragment becomes the connectivity listener and, if already offline,
        // shows the banner immediately.
        if (!ConnectivityReceiver.isConnected()) {
            onNetworkConnectionChanged(ConnectivityReceiver.isConnected());
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Nothing is shown on reconnect; the offline banner is anchored to the empty view, with
        // white text.
        if (!isConnected) {
            Snackbar snackbar = Snackbar
                    .make(view.findViewById(R.id.empty), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
            // Changing message text color
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    public void getFullTalktime(int offset) {
        // Spaces anywhere in the URL are replaced by %20 so the values stay intact in the query;
        // offset becomes PageID.
        String tariffPlanURL = ("https://plans.example/API/PlanFetchAPI.aspx?APIID=YOUR_API_ID" +
                "&PASSWORD=YOUR_API_PASSWORD&Operator_Code=" + operator + "&Circle_Code=" + circle +
                "&MobileNumber=" + mobile +"&rctype="+rctype+ "&PageID=" + offset + "&FORMAT=JSON/XML").replace(" ", "%20");
        // Only the first page shows the full-screen HUD; later pages rely on the pagination
        // spinner, and either response handler hides both.
        if (offset == 0) {
            hud.show();
        }
        execute(Request.Method.GET, tariffPlanURL, params, "Browse Plan fetch");
    }
}
