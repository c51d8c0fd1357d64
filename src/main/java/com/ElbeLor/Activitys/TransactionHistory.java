/*
 * Lists the user's transaction summary for a date range, fetched page by page from the server into
 * a RecyclerView. onCreate requests today's transactions. The search button requests again for a
 * range of at most 30 days, picked with two date dialogs. Every request carries the stored user ID
 * and password, fromDate, toDate and a NoOfRecord page value. Scrolling calls loadNextDataFromApi
 * with the page the scroll listener reports. Replies land in onResponseHandler, which appends rows
 * to transList and builds the adapter when pageNo is 0 or refreshes it otherwise.
 */
package com.ElbeLor.Activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ElbeLor.Adapter.TransSummaryAdapter;
import com.ElbeLor.Controller.AppController;
import com.ElbeLor.Models.TransactionSummarryList;
import com.ElbeLor.R;
import com.ElbeLor.Services.ConnectivityReceiver;
import com.ElbeLor.Utils.BaseActivity;
import com.ElbeLor.Utils.EndlessRecyclerOnScrollListener;
import com.ElbeLor.Utils.PrefManager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.wang.avi.AVLoadingIndicatorView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for both date fields and as the date-set listener for both
 * pickers.
 */
public class TransactionHistory extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private Toolbar toolbar;
    private TextView titleView;
    private TextInputEditText fromDateEtxt, toDateEtxt;
    /**
     * Range of the current search. Paging requests reuse it, and the button replaces it only when
     * a search is accepted.
     */
    private String fromDate, toDate;
    private RecyclerView recyclerView;
    private String requestURL;
    private FancyButton btnHistory;
    private JSONObject historyParameter;
    private HashMap<String, String> params;
    private PrefManager prefManager;
    /**
     * Records whether the last element parsed had Status "0". As a field it is not reset per
     * reply, so an empty array leaves the previous value in place.
     */
    private boolean flag;
    private JSONArray arr;
    private JSONObject obj;
    private KProgressHUD hud;
    private AVLoadingIndicatorView pdialog;
    private TransSummaryAdapter transSummaryAdapter;
    LinearLayoutManager linearLayoutManager;
    private String UserID, Password;
    /**
     * Starts at 0 and is changed only by the scroll listeners. onResponseHandler compares it with
     * 0 to choose between building and refreshing the adapter.
     */
    private int pageNo = 0;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    /**
     * Rows on screen: cleared when a search is accepted and appended to by each successful reply.
     */
    public ArrayList<TransactionSummarryList> transList = new ArrayList<>();
    public static final String DATEPICKER_TAG = "datepicker";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_history);
        bindViews();
        // Same dd/MM/yyyy pattern that calculateDays parses.
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        // Both ends default to today, so the first load covers a single day. Only the request uses
        // them; the text fields stay empty.
        fromDate = toDate = dateFormatter.format(calendar.getTime());

        setDateTimeField();
//date picker

        try {
            historyParameter = new JSONObject();
            historyParameter.put("MethodName", "GetTransactionSummarry");
            historyParameter.put("UserID", UserID);
            historyParameter.put("Password", Password);
            historyParameter.put("DateFrom", fromDate);
            historyParameter.put("DateTo", toDate);
            // pageNo is still 0 here, so the first reply builds the adapter.
            historyParameter.put("NoOfRecord", pageNo);
            params = new HashMap<>();
            params.put("Request", historyParameter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // The blocking progress dialog is dismissed by either handler.
        hud.show();
        execute(Request.Method.POST, requestURL, params, "transactionSummarry");


        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button reads the text fields, not the defaults. Until the user picks dates,
                // the fields are empty and the checks below show a prompt. A refused search keeps
                // the rows, their dates and their paging.
                String from = fromDateEtxt.getText().toString();
                String to = toDateEtxt.getText().toString();

                try {
                    historyParameter = new JSONObject();
                    historyParameter.put("MethodName", "GetTransactionSummarry");
                    historyParameter.put("UserID", UserID);
                    historyParameter.put("Password", Password);
                    historyParameter.put("DateFrom", from);
                    historyParameter.put("DateTo", to);
                    historyParameter.put("NoOfRecord", 0);
                    params = new HashMap<>();
                    params.put("Request", historyParameter.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (from.trim().length() == 0) {
                    Snackbar.make(findViewById(R.id.toolbar), "Please Select From Date", Snackbar.LENGTH_LONG).show();
                    return;
                } else if (to.trim().length() == 0) {
                    Snackbar.make(findViewById(R.id.toolbar), "Please Select To Date", Snackbar.LENGTH_LONG).show();
                    return;
                }else if(calculateDays(from, to)<=30 && calculateDays(from, to)>=0){
                    // Cleared before the request so the reply replaces the old rows rather than
                    // adding to them.
                    transList.clear();
                    fromDate = from;
                    toDate = to;
                    hud.show();
                    // params was built above with NoOfRecord 0, so this fetches the first page of
                    // the new range.
                    execute(Request.Method.POST, requestURL, params, "transactionSummarry");
                }else{
                    Snackbar.make(findViewById(R.id.toolbar), "Please Select Date difference 30 days ", Snackbar.LENGTH_LONG).show();
                    return;
                }

                // The old scroll listener is dropped and a new one is attached to a new layout
                // manager. The recycled view pool is cleared so views bound to old rows are not
                // reused.
                recyclerView.clearOnScrollListeners();
                linearLayoutManager = new LinearLayoutManager(TransactionHistory.this);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.getRecycledViewPool().clear();

                recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                    @Override
                    public void onLoadMore(int currentPage) {
                        pageNo = currentPage;
                        pdialog.setVisibility(View.VISIBLE);
                        loadNextDataFromApi(currentPage);
                    }
                });

            }
        });

        // This manager and listener drive paging for the initial one-day range until a search
        // replaces them.
        linearLayoutManager= new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // Storing the reported page makes the reply refresh the existing adapter instead
                // of building a new one.
                pageNo = currentPage;
                pdialog.setVisibility(View.VISIBLE);
                loadNextDataFromApi(currentPage);
            }
        });
    }
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText("Transaction Summarry");
        prefManager = new PrefManager(getApplicationContext());
        fromDateEtxt = (TextInputEditText) findViewById(R.id.from_date);
        toDateEtxt = (TextInputEditText) findViewById(R.id.to_date);
        requestURL = AppController.domainName;
        btnHistory = (FancyButton) findViewById(R.id.done);
        recyclerView = (RecyclerView) findViewById(R.id.recharge_history_list);
        recyclerView.setHasFixedSize(true);
        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbPaginationProgress);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        // Credentials come from PrefManager's stored user details and go into every request body.
        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
    }

    /**
     * Builds the same request as the first load, but from the stored fromDate and toDate, not the
     * field text. It keeps paging through the last accepted range even if the fields were edited
     * since.
     */
    private void loadNextDataFromApi(int page) {
        try {
            historyParameter = new JSONObject();
            historyParameter.put("MethodName", "GetTransactionSummarry");
            historyParameter.put("UserID", UserID);
            historyParameter.put("Password", Password);
            historyParameter.put("DateFrom", fromDate);
            historyParameter.put("DateTo", toDate);
            historyParameter.put("NoOfRecord", page);
            params = new HashMap<>();
            params.put("Request", historyParameter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        execute(Request.Method.POST, requestURL, params, "transactionSummarry");
    }

    /////////calculate days  between from date & to date//////////////
    public long calculateDays(String strDate1, String strDate2){

        long diff =0;
        long diffDays = 0;
        Date date1, date2;
        // Numeric fields parse with fewer digits than the pattern, so the unpadded 5/3/y text from
        // onDateSet parses as well as 05/03/y.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            date1 = dateFormat.parse(strDate1);
            date2 = dateFormat.parse(strDate2);
            diff = date2.getTime() - date1.getTime();
            // The millisecond difference converts to whole days, truncating toward zero, so 30
            // days apart gives 30. If either string fails to parse, diffDays stays 0.
            diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diffDays;
    }
    public void setDateTimeField() {

        fromDateEtxt.setOnClickListener(this);
        toDateEtxt.setOnClickListener(this);

        Calendar newCalendar = Calendar.getInstance();
        // Both pickers open on today's date, and this activity receives the result of each.
        fromDatePickerDialog = DatePickerDialog.newInstance(this, newCalendar.get(Calendar.YEAR),
                newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        toDatePickerDialog = DatePickerDialog.newInstance(this, newCalendar.get(Calendar.YEAR),
                newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.toolbar), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
        if (!ConnectivityReceiver.isConnected()) {
            onNetworkConnectionChanged(ConnectivityReceiver.isConnected());
        }
    }

    @Override
    public void onClick(View v) {
        // Identity comparison picks the picker for the tapped field. The year range 1985 to 2028
        // is set again before each show.
        if(v == fromDateEtxt){
            fromDatePickerDialog.setYearRange(1985, 2028);

            fromDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        }else if(v==toDateEtxt){
            toDatePickerDialog.setYearRange(1985, 2028);
            toDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        }

    }

    @Override
    public void onResponseHandler(String response, String tag_string_req) {
        try {
            arr = new JSONArray(response);
            for (int i = 0; i < arr.length(); i++) {
                obj = arr.getJSONObject(i);

                // Status "0" marks a data row. Its six fields are copied into a
                // TransactionSummarryList and appended.
                if (obj.getString("Status").equals("0")) {
                    flag = true;
                    TransactionSummarryList transactionSummarryList = new TransactionSummarryList();
                    transactionSummarryList.setAmount(obj.getString("Amount"));
                    transactionSummarryList.setBalance(obj.getString("Balance"));
                    transactionSummarryList.setTransType(obj.getString("TransactionType"));
                    transactionSummarryList.setNarration(obj.getString("Narration"));
                    transactionSummarryList.setTransID(obj.getString("TransactionID"));
                    transactionSummarryList.setDateTime(obj.getString("DateTime"));
                    transList.add(transactionSummarryList);
                } else {
                    flag = false;
                }
            }
            // Page 0 builds a new adapter over transList; any other page only notifies it. For
            // example, the first load builds the adapter, then a scroll reporting page 1 appends
            // rows and calls notifyDataSetChanged.
            if (flag && pageNo == 0) {
                transSummaryAdapter = new TransSummaryAdapter(transList, recyclerView);
                recyclerView.setAdapter(transSummaryAdapter);
            } else if(flag && pageNo!=0) {
                transSummaryAdapter.notifyDataSetChanged();
            }
            else if (arr.length() > 0) {
                // The error text comes from the last element of the array. An empty array has
                // no rows and no error to show.
                Snackbar.make(findViewById(R.id.toolbar), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Placed after the catch so both indicators close even when the reply is malformed.
        pdialog.setVisibility(View.GONE);
        hud.dismiss();
    }

    @Override
    public void onErrorHandler(VolleyError error, String tag_string_req) {
        // On a failed request both indicators close, and the rows already shown are kept.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Snackbar.make(findViewById(R.id.toolbar), "Connection Timeout Error !Connect After Some Time", Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so the pre-increment turns index 2 into month 3. No zero
        // padding: day 5, month index 2, year y gives "5/3/y".
        String date = dayOfMonth + "/" + (++monthOfYear) + "/" + year;
        // The picker's identity decides which field receives the text.
        if(datePickerDialog == fromDatePickerDialog){
            fromDateEtxt.setText(date);
        }else if(datePickerDialog == toDatePickerDialog){
            toDateEtxt.setText(date);
        }
    }
}
