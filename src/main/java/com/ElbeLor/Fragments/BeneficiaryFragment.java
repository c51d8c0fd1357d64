/*
 * Shows the user's beneficiaries as an expandable list: one group per beneficiary, with contact,
 * bank and verification lines as its children. Each resume posts a RemitterDetails request built
 * from the saved login details and the mobile held in the shared AppController data. The reply
 * reaches onResponseHandler through BaseFragment.execute, which parses the remitter and
 * beneficiary records and replaces the shared data with them. It then rebuilds both list
 * structures and a fresh adapter. A progress HUD is shown before each request and dismissed by
 * both the success and error handlers.
 */
package com.ElbeLor.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.ElbeLor.Activitys.AddBeneficiaryRegistration;
import com.ElbeLor.Adapter.ListAdapter2;
import com.ElbeLor.Controller.AppController;
import com.ElbeLor.Models.Beneficiary;
import com.ElbeLor.Models.Data;
import com.ElbeLor.Models.Remitter;
import com.ElbeLor.Models.RootObject;
import com.ElbeLor.R;
import com.ElbeLor.Utils.PrefManager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeneficiaryFragment extends BaseFragment {

    ExpandableListView expandableListView;
    private Button btnAdd;
    private ExpandableListAdapter expListAdapter;
    List<String> childList;
    /**
     * Lookups go by reference, so the adapter finds a group's children only with the very string
     * object stored in parentList.
     */
    Map<String, List<String>> parentListItems;
    /**
     * Group titles in server order; after a reload, index j matches entry j of the shared
     * beneficiary list.
     */
    List<String> parentList = new ArrayList<>();
    /**
     * Index of the last expanded group, -1 before any expansion; neither a collapse nor a reload
     * resets it.
     */
    int previousGroup = -1;
    public ArrayList<Beneficiary> beneficiaryList = new ArrayList<>();
    KProgressHUD hud;
    String UserID, Password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beneficiary, container, false);

        // Must run here, before onResume, since it creates hud and reads the credentials that the
        // request uses.
        bindViews(view);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddBeneficiaryRegistration.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning true reports the click as handled, so the list takes no default action
                // for child rows.
                return true;
            }
        });
        return view;
    }

    private void bindViews(View view) {
        expandableListView = view.findViewById(R.id.expandableListView1);
        btnAdd = view.findViewById(R.id.btnAddBeneficiary);
        parentListItems = new IdentityHashMap<>();
        PrefManager pref = new PrefManager(getActivity());

        HashMap<String, String> user = pref.getUserDetails();
        UserID = user.get("userId");
        Password = user.get("password");
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait...")
                .setMaxProgress(100);

        hud.setProgress(90);
    }

    private void loadChild(String[] groupHeader) {
        childList = new ArrayList<>();
        for (String model : groupHeader)
            childList.add(model);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from AddBeneficiaryRegistration, so the list is
        // fetched again each time.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MethodName", "RemitterDetails");
            jsonObject.put("UserID", UserID);
            jsonObject.put("Password", Password);
            // Reads the mobile from shared data that must already be filled; each reply replaces
            // that data, so later requests use the mobile it returned.
            jsonObject.put("Mobile", AppController.dataObj.getRemitter().getMobile());
        } catch (JSONException e) {
            // A failed put is only logged; the request still goes out with the fields added so
            // far.
            e.printStackTrace();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("Request", jsonObject.toString());
        // Stays up until either handler below dismisses it.
        hud.show();
        execute(Request.Method.POST, AppController.DMR_Url, map, "GetRemitterDetails");


    }

    @Override
    public void onResponseHandler(String response, String response_code) {

        // Dismissed before parsing, so the spinner closes even when the reply cannot be parsed.
        hud.dismiss();

        // Only the GetRemitterDetails tag is handled; any other tag is ignored.
        switch (response_code) {
            case "GetRemitterDetails":
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Remitter remitter = new Remitter();
                    Data data = new Data();
                    RootObject root = new RootObject();
                    // getJSONObject and getString throw on a missing key, so a reply without data,
                    // or with any absent field, jumps to the catch and leaves the old list on
                    // screen.
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    JSONObject remitterObj = dataObj.getJSONObject("remitter");
                    remitter.setId(remitterObj.getString("id"));
                    remitter.setName(remitterObj.getString("name"));
                    remitter.setMobile(remitterObj.getString("mobile"));
                    remitter.setAddress(remitterObj.getString("address"));
                    remitter.setPincode(remitterObj.getString("pincode"));
                    remitter.setCity(remitterObj.getString("city"));
                    remitter.setState(remitterObj.getString("state"));
                    remitter.setKycstatus(remitterObj.getString("kycstatus"));
                    // getInt also accepts numeric strings such as "500"; a non-numeric value
                    // throws.
                    remitter.setConsumedlimit(remitterObj.getInt("consumedlimit"));
                    remitter.setRemaininglimit(remitterObj.getInt("remaininglimit"));
                    data.setRemitter(remitter);

                    JSONArray beneficiaryArray = dataObj.getJSONArray("beneficiary");
                    // A new list on each reload, so repeated resumes do not pile up entries and the
                    // shared data keeps its list until this one is complete. data points at it.
                    beneficiaryList = new ArrayList<>();
                    for (int i = 0; i < beneficiaryArray.length(); i++) {
                        JSONObject beneficiaryObj = beneficiaryArray.getJSONObject(i);
                        Beneficiary beneficiary = new Beneficiary();
                        beneficiary.setId(beneficiaryObj.getString("id"));
                        beneficiary.setName(beneficiaryObj.getString("name"));
                        beneficiary.setMobile(beneficiaryObj.getString("mobile"));
                        beneficiary.setAccount(beneficiaryObj.getString("account"));
                        beneficiary.setBank(beneficiaryObj.getString("bank"));
                        beneficiary.setIfsc(beneficiaryObj.getString("ifsc"));
                        beneficiary.setImps(beneficiaryObj.getString("imps"));
                        beneficiary.setStatus(beneficiaryObj.getString("status"));
                        beneficiary.setLastSuccessDate(beneficiaryObj.getString("last_success_date"));
                        beneficiary.setLastSuccessName(beneficiaryObj.getString("last_success_name"));
                        beneficiary.setLastSuccessImps(beneficiaryObj.getString("last_success_imps"));
                        beneficiaryList.add(beneficiary);
                        data.setBeneficiary(beneficiaryList);

                    }
                    // Replaced before the list is built, so the loops below read the fresh
                    // records.
                    AppController.dataObj=data;
                    // These keys are read after the shared data was replaced, so if either is
                    // missing the shared data is already new but the list is not rebuilt.
                    root.setStatuscode(jsonObject.getString("statuscode"));
                    root.setStatus(jsonObject.getString("status"));
                    root.setData(data);

                    // Cleared only once parsing has succeeded, so a bad reply keeps the old
                    // groups.
                    parentList.clear();
                    parentListItems.clear();

                    // isNull(0) is true both for an empty array and for a null first entry; either
                    // case shows the toast and an empty list.
                    if (!beneficiaryArray.isNull(0)) {
                        for (int j = 0; j < AppController.dataObj.getBeneficiary().size(); j++) {
                            childList = new ArrayList<>();
                            parentList.add(AppController.dataObj.getBeneficiary().get(j).getName());
                            childList.add("Name: " + AppController.dataObj.getBeneficiary().get(j).getName());
                            childList.add("Mobile: " + AppController.dataObj.getBeneficiary().get(j).getMobile());
                            childList.add("Account Number: " + AppController.dataObj.getBeneficiary().get(j).getAccount());
                            childList.add("Bank Name: " + AppController.dataObj.getBeneficiary().get(j).getBank());
                            childList.add("IFSC Code: " + AppController.dataObj.getBeneficiary().get(j).getIfsc());
                            // Example: status "0" adds a Verify line, and any other value, such as
                            // "1", adds Verified, as the sixth child after the five detail lines.
                            if (AppController.dataObj.getBeneficiary().get(j).getStatus().equals("0")) {
                                childList.add("Verify");
                            } else {
                                childList.add("Verified");
                            }
                            // Children are keyed by each group's own name string, so two
                            // beneficiaries with the same name keep their own details.
                            parentListItems.put(parentList.get(j), childList);
                        }
                    } else {
                        Toast.makeText(getActivity(), "Beneficiary List not available", Toast.LENGTH_SHORT).show();
                    }


                    // A new adapter on each reload makes the list show the rebuilt groups; the
                    // same parentList and map objects are passed every time.
                    expListAdapter = new ListAdapter2(getActivity(), parentList, parentListItems, expandableListView);
                    expandableListView.setAdapter(expListAdapter);

                    // Keep only one group expanded at a time
                    expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(int groupPosition) {
                            // Example: expanding group 2 and then group 5 collapses 2 and stores
                            // 5; expanding the stored group again collapses nothing.
                            if (previousGroup != -1 && groupPosition != previousGroup) {
                                expandableListView.collapseGroup(previousGroup);
                            }
                            previousGroup = groupPosition;
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }

    }

    @Override
    public void onErrorResponseHandler(VolleyError error) {

        hud.dismiss();
        // This toast appears in addition to the general one that BaseFragment shows for every
        // error.
        Toast.makeText(getActivity(), "Connection Timeout Error !" + "Connect After Some Time", Toast.LENGTH_SHORT).show();
    }

}
