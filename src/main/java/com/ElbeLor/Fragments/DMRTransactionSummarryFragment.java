/*
 * Lists DMR transaction summary rows for a date range, fetched page by page with POST requests to
 * AppController.DMR_Url. onCreateView binds the views, loads the stored credentials, sets both
 * dates to today and sends the first request at once. The search button rebuilds the request from
 * the two text fields, empties the row list and resets scroll paging, and scrolling calls
 * loadNextDataFromApi with the listener's page as NoOfRecord. Every request carries the tag
 * dmrSummary, and onResponseHandler appends the returned rows to one shared list, creating the
 * adapter while pageNo is 0 and refreshing it afterwards. The date pickers only write the text
 * fields, so the range that is sent changes only when a search is accepted.
 */
package com.ElbeLor.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.ElbeLor.Adapter.DMRSummarryAdapter;
import com.ElbeLor.Controller.AppController;
import com.ElbeLor.Models.DMRSummarryData;
import com.ElbeLor.R;
import com.ElbeLor.Services.ConnectivityReceiver;
import com.ElbeLor.Utils.EndlessRecyclerOnScrollListener;
import com.ElbeLor.Utils.PrefManager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.wang.avi.AVLoadingIndicatorView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMRTransactionSummarryFragment extends BaseFragment implements ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * Tag under which either date picker is shown; both pickers use this same tag.
     */
    public static final String DATEPICKER_TAG = "datepicker";
    public View view;
    private TextInputEditText fromDateEtxt, toDateEtxt;
    private DatePickerDialog fromDatePickerDialog, toDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    private FancyButton btnHistory;
    /**
     * Range sent with every request, paging requests included; it changes only when a search is
     * accepted, so later pages follow the last searched range even if the text fields have been
     * edited since.
     */
    private String fromDate, toDate;
    /**
     * Request body, rebuilt before each send: the JSON object is turned into text and placed in
     * params under the single key Request, which is all that execute receives.
     */
    private JSONObject historyParameter;
    private HashMap<String, String> params;
    private DMRSummarryAdapter dmrSummarryAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private KProgressHUD hud;
    private AVLoadingIndicatorView pdialog;
    /**
     * Stays 0 until the scroll listener reports a page; onResponseHandler reads it to choose
     * between setting a new adapter and refreshing the current one.
     */
    private int pageNo = 0;
    private String requestURL;
    private PrefManager prefManager;
    /**
     * Loaded by bindViews from PrefManager's user details and copied into every request.
     */
    private String UserID, Password;
    /**
     * Grows across pages because each response appends to it; the adapter is built over this list,
     * and an accepted search clears it before sending.
     */
    private ArrayList<DMRSummarryData> dmrSummarryDataArrayList = new ArrayList<>();


    public DMRTransactionSummarryFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dmr_transaction_summarry, container, false);
        // bindViews has to run first: it sets recyclerView, hud, requestURL, UserID and Password,
        // all of which are used below.
        bindViews(view);
        // Zero-padded day, month and four-digit year; onDateSet writes unpadded numbers, so the
        // two sources can give different text for the same day.
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar newCalendar = Calendar.getInstance();
        // Both ends default to today, so the first load covers a single day; the text fields are
        // not written here.
        fromDate = toDate = dateFormatter.format(newCalendar.getTime());
        setDateTimeField();
        try {
            historyParameter = new JSONObject();
            historyParameter.put("MethodName", "GetDMRTransactionSummarry");
            historyParameter.put("UserID", UserID);
            historyParameter.put("Password", Password);
            historyParameter.put("DateFrom", fromDate);
            historyParameter.put("DateTo", toDate);
            // NoOfRecord 0 asks for the first page; paging requests put the listener's page number
            // here instead.
            historyParameter.put("NoOfRecord", 0);
            params = new HashMap<String, String>();
            params.put("Request", historyParameter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        // The HUD is dismissed by onResponseHandler or onErrorResponseHandler, whichever answers.
        hud.show();
        // The tag dmrSummary comes back as response_code, the only case onResponseHandler handles.
        execute(Request.Method.POST, requestURL, params, "dmrSummary");
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dates are read from the text fields, which hold whatever onDateSet last wrote or
                // the user typed. A refused search keeps the rows, their dates and their paging.
                String from = fromDateEtxt.getText().toString().trim();
                if (!TextUtils.isEmpty(from)) {
                    String to = toDateEtxt.getText().toString().trim();

                    if (!TextUtils.isEmpty(to)) {
                        fromDate = from;
                        toDate = to;
                        try {
                            historyParameter = new JSONObject();
                            historyParameter.put("MethodName", "GetDMRTransactionSummarry");
                            historyParameter.put("UserID", UserID);
                            historyParameter.put("Password", Password);
                            historyParameter.put("DateFrom", fromDate);
                            historyParameter.put("DateTo", toDate);
                            historyParameter.put("NoOfRecord", 0);
                            params = new HashMap<String, String>();
                            params.put("Request", historyParameter.toString());
                            // Rows of the previous range are dropped before sending, so the
                            // response starts a fresh list instead of appending to the old one.
                            dmrSummarryDataArrayList.clear();
                            hud.show();
                            execute(Request.Method.POST, requestURL, params, "dmrSummary");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        toDateEtxt.setError("Select to Date");
                        return;
                    }
                } else {
                    fromDateEtxt.setError("Select From Date");
                    return;
                }
                // After an accepted search the old scroll listener is removed and a fresh one is
                // attached with a new layout manager, so any page count it keeps starts over for
                // the new range; clearing the recycled view pool drops row views built for the
                // earlier list.
                recyclerView.clearOnScrollListeners();
                linearLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.getRecycledViewPool().clear();
                recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                    @Override
                    public void onLoadMore(int currentPage) {
                        // Recording the page makes the response handler refresh the adapter
                        // instead of replacing it. The pagination spinner is hidden again by
                        // either response handler.
                        pageNo = currentPage;
                        pdialog.setVisibility(View.VISIBLE);
                        loadNextDataFromApi(currentPage);
                    }
                });
            }
        });

        // Layout manager and scroll listener for the initial load; an accepted search replaces
        // both.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                pageNo = currentPage;
                pdialog.setVisibility(View.VISIBLE);
                loadNextDataFromApi(currentPage);
            }
        });

        return view;
    }

    /**
     * Sends the same request as the first load, but with NoOfRecord set to the page from the
     * scroll listener, and with fromDate and toDate rather than the text fields. No HUD is shown
     * here; the caller has already made the pagination spinner visible.
     */
    private void loadNextDataFromApi(int offset) {
        try {
            historyParameter = new JSONObject();
            historyParameter.put("MethodName", "GetDMRTransactionSummarry");
            historyParameter.put("UserID", UserID);
            historyParameter.put("Password", Password);
            historyParameter.put("DateFrom", fromDate);
            historyParameter.put("DateTo", toDate);
            historyParameter.put("NoOfRecord", offset);
            params = new HashMap<String, String>();
            params.put("Request", historyParameter.toString());
            execute(Request.Method.POST, requestURL, params, "dmrSummary");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the views, sets a slide-in-up item animator with overshoot tension 1, builds the
     * HUD used for full-screen loads, and reads the credentials once per view creation.
     */
    private void bindViews(View view) {

        fromDateEtxt = (TextInputEditText) view.findViewById(R.id.from_date);
        toDateEtxt = (TextInputEditText) view.findViewById(R.id.to_date);
        btnHistory = (FancyButton) view.findViewById(R.id.done);
        recyclerView = (RecyclerView) view.findViewById(R.id.recharge_history_list);
        SlideInUpAnimator animator = new SlideInUpAnimator(new OvershootInterpolator(1f));
        recyclerView.setItemAnimator(animator);
        recyclerView.setHasFixedSize(true);
        requestURL = AppController.DMR_Url;
        pdialog = (AVLoadingIndicatorView) view.findViewById(R.id.pbPaginationProgress);
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        prefManager = new PrefManager(getActivity());
        HashMap<String, String> user = prefManager.getUserDetails();
        UserID = user.get("userId");
        Password = user.get("password");
    }


    /**
     * Both fields share this fragment's onClick, and two separate dialog instances let onDateSet
     * tell the fields apart by identity; each dialog opens on today's date.
     */
    public void setDateTimeField() {
        fromDateEtxt.setOnClickListener(this);
        toDateEtxt.setOnClickListener(this);

        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = DatePickerDialog.newInstance(this, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        toDatePickerDialog = DatePickerDialog.newInstance(this, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity; the year range bounds which years either picker lets the
        // user choose.
        if (view == fromDateEtxt) {
            fromDatePickerDialog.setYearRange(1985, 2028);
            fromDatePickerDialog.show(getActivity().getFragmentManager(), DATEPICKER_TAG);
        } else if (view == toDateEtxt) {
            toDatePickerDialog.setYearRange(1985, 2028);
            toDatePickerDialog.show(getActivity().getFragmentManager(), DATEPICKER_TAG);

        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear counts from 0, hence the +1, and no padding is added: day 5 with monthOfYear
        // 2 gives 5/3/ followed by the year.
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        if (view == fromDatePickerDialog) {
            fromDateEtxt.setText(date);
        } else if (view == toDatePickerDialog) {
            toDateEtxt.setText(date);
        }
    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only the disconnected case shows anything: a long snackbar anchored on the from-date
        // field, with white text.
        if (!isConnected) {
            Snackbar snackbar = Snackbar
                    .make(view.findViewById(R.id.from_date), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
            // Changing message text color
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }


    @Override
    public void onResponseHandler(String response, String response_code) {
        // Both progress indicators are hidden first, whatever the tag or the content of the
        // response.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        switch (response_code) {
            case "dmrSummary":
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // statuscode TXN marks success; any other value shows the response's status
                    // text as a toast and leaves the list as it was.
                    if (jsonObject.getString("statuscode").equals("TXN")) {
                        JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataJsonArray.length(); i++) {
                            JSONObject object = dataJsonArray.getJSONObject(i);
                            DMRSummarryData dmrSummarryData = new DMRSummarryData();
                            // getString throws on a missing key; the catch below then ends
                            // handling, leaving the rows parsed so far in the list without
                            // updating the adapter.
                            dmrSummarryData.setTotalAmount(object.getString("TotalAmount"));
                            dmrSummarryData.setNetAmount(object.getString("NetAmount"));
                            dmrSummarryData.setSurchargeAmount(object.getString("SurchargeAmount"));
                            dmrSummarryData.setNarration(object.getString("Narration"));
                            dmrSummarryData.setResponse(object.getString("Response"));
                            dmrSummarryData.setStatus(object.getString("Status"));
                            dmrSummarryDataArrayList.add(dmrSummarryData);
                        }
                        // The first page sets a new adapter; later pages refresh it over the
                        // grown list.
                        if (pageNo == 0) {
                            dmrSummarryAdapter = new DMRSummarryAdapter(dmrSummarryDataArrayList, getActivity());
                            recyclerView.setAdapter(dmrSummarryAdapter);
                        } else if (pageNo != 0) {
                            dmrSummarryAdapter.notifyDataSetChanged();
                        } else {
                            Snackbar.make(getActivity().findViewById(R.id.from_date), jsonObject.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                        }

                        // Logs the Response field of the first row, if there is one.
                        if (!dmrSummarryDataArrayList.isEmpty()) {
                            Log.d("DMRSummarry", dmrSummarryDataArrayList.get(0).getResponse());
                        }

                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("status"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void onErrorResponseHandler(VolleyError error) {
        // Hides both indicators and keeps pageNo and the rows as they were, so a failed page
        // leaves the shown list intact.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Toast.makeText(getActivity(), "Connection Timeout Error !Connect After Some Time", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        // Registers this fragment for connectivity changes on every resume and, when already
        // offline, shows the banner at once instead of waiting for a change.
        super.onResume();
        // register connection status listener
        AppController.getInstance().setConnectivityListener(this);
        if (!ConnectivityReceiver.isConnected()) {
            onNetworkConnectionChanged(ConnectivityReceiver.isConnected());
        }
    }
}
