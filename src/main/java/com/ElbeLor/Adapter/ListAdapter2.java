/*
 * Shows beneficiaries as an expandable list in which each group is a title from Items and its
 * children are the strings mapped to that title in ParentListItems. Child 0 carries a delete link,
 * middle children are plain text, and the last child shows either a Verify button or a
 * fund-transfer form, depending on its text. Delete, surcharge and transfer clicks build a JSON
 * request carrying the stored credentials and pass it to execute, which posts it with Volley.
 * Based on the request code, execute then fills the open dialog, collapses the group, restarts the
 * activity or opens a verify screen. Fields such as hud, pos, params, beneficiaryId,
 * surchargeLayout and surchargeValue are written by a click handler and read later by execute's
 * callbacks, so each response acts on whatever those fields hold when it arrives.
 */
package com.ElbeLor.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ElbeLor.Activitys.BeneficiaryDeleteVerify;
import com.ElbeLor.Activitys.RegistrationVerify;
import com.ElbeLor.Controller.AppController;
import com.ElbeLor.R;
import com.ElbeLor.Utils.PrefManager;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ListAdapter2 extends BaseExpandableListAdapter {

    /**
     * Reused for both the delete and the transfer confirmation dialogs; each click assigns a new
     * builder here.
     */
    private AlertDialog.Builder builder;
    private TextView item;
    private Activity context;
    /**
     * Child strings keyed by group title; getChild and getChildrenCount look a group up through
     * Items.get(groupPosition), so every title in Items needs an entry here.
     */
    private Map<String, List<String>> ParentListItems;
    private List<String> Items;
    private TextView listItem, deleteBen;
    private ExpandableListView expandableListView;
    /**
     * Group that the FundTransfer response collapses; set in the confirm handler just before the
     * request is sent.
     */
    private int pos;
    /**
     * FundTransfer form body, built when Transfer is tapped and read later when the user confirms.
     */
    private HashMap<String, String> params;
    /**
     * The fund-transfer form dialog; both confirmation buttons dismiss it through this field.
     */
    private AlertDialog alertDialog;
    /**
     * Read once in the constructor and put into every request body.
     */
    private String UserID, Password;
    /**
     * Each request creates a new HUD and stores it here; execute dismisses the one stored when the
     * response or error arrives.
     */
    private KProgressHUD hud;
    private List<String> fundTypeList = new ArrayList<>();
    private static final int MY_SOCKET_TIMEOUT_MS = 15000;
    private RelativeLayout layout;
    /**
     * Refreshed from AppController.dataObj on every getChildView call.
     */
    private String remitterId;
    /**
     * Set by the delete confirmation and read by the BeneficiaryDelete response handler.
     */
    private String beneficiaryId;
    private String surchargeAmt;
    /**
     * These refer to the views of the most recently opened transfer dialog; the GetSurchargeAmount
     * response writes into them.
     */
    private Button getSurcharge;
    private TextView surchargeValue;
    private LinearLayout surchargeLayout, layoutverified, layoutverify;
    /**
     * Parsed transfer amount in whole rupees; set to 0 when the text does not parse.
     */
    private int amt;

    public ListAdapter2(Activity con, List<String> groups, Map<String, List<String>> groupCollection, ExpandableListView expandableListView) {
        super();
        this.context = con;
        this.ParentListItems = groupCollection;
        this.Items = groups;
        this.expandableListView = expandableListView;
        // The credentials come from the "userId" and "password" entries of the saved user details.
        PrefManager pref = new PrefManager(context);
        HashMap<String, String> user = pref.getUserDetails();
        UserID = user.get("userId");
        Password = user.get("password");
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the group title first and then the child index within that title's list.
        return ParentListItems.get(Items.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final String strVal = (String) getChild(groupPosition, childPosition);
        // A recycled view is reused only for the last child; every other child gets a freshly
        // inflated row.
        if (convertView == null || !isLastChild) {
            Log.e("ListView Pos", "" + groupPosition);
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.child_item_after_verifiy, null);

        }
        // Assumes the beneficiary list in AppController.dataObj lines up index for index with the
        // groups, so group 2 is beneficiary 2.
        // This row's beneficiary. Delete keeps it in the field for the BeneficiaryDelete response.
        final String beneficiaryId = AppController.dataObj.getBeneficiary().get(groupPosition).getId();
        // The remitter is the same for every row and is taken from the shared data object.
        remitterId = AppController.dataObj.getRemitter().getId();
        // Child 0 gets the delete link; later children are either a plain text row or, if last,
        // the action row.
        if (childPosition != 0) {
            // The action row hides the delete area that the same layout provides for child 0.
            if (isLastChild) {
                layout = (RelativeLayout) convertView.findViewById(R.id.deleteLayout);
                layout.setVisibility(View.GONE);

                // The literal text "Verify" marks an unverified beneficiary; any other last-child
                // text is treated as verified and shows the transfer button.
                if (strVal.equals("Verify")) {
                    layoutverify = (LinearLayout) convertView.findViewById(R.id.verifyLayout);
                    layoutverified = (LinearLayout) convertView.findViewById(R.id.verifiedLayout);

                    layoutverify.setVisibility(View.VISIBLE);
                    layoutverified.setVisibility(View.GONE);
                    Button btnVerify = (Button) convertView.findViewById(R.id.btnVerify);
                    btnVerify.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the verify screen with this row's beneficiary and remitter ids
                            // and the "VerifyNow" marker.
                            Intent i = new Intent(context, RegistrationVerify.class);
                            i.putExtra("BeneficiaryId", beneficiaryId);
                            i.putExtra("RemitterId", remitterId);
                            i.putExtra("Verify", "VerifyNow");
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(i);
                        }
                    });
                } else {
                    layoutverify = (LinearLayout) convertView.findViewById(R.id.verifyLayout);
                    layoutverified = (LinearLayout) convertView.findViewById(R.id.verifiedLayout);
                    layoutverify.setVisibility(View.GONE);
                    layoutverified.setVisibility(View.VISIBLE);
                    Button fundTransfer = (Button) convertView.findViewById(R.id.btnTransferFund);

                    fundTransfer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // A new form dialog is inflated on every tap, so no input survives
                            // from an earlier opening.
                            AlertDialog.Builder builder_transferFund = new AlertDialog.Builder(context);
                            View view1 = context.getLayoutInflater().inflate(R.layout.dmr_fund_transfer, null);
                            builder_transferFund.setView(view1);
                            final MaterialSpinner fundType = (MaterialSpinner) view1.findViewById(R.id.fund_type);
                            // Cleared before refilling so that repeated openings do not add
                            // duplicate "IMPS" entries to the spinner.
                            fundTypeList.clear();
                            fundTypeList.add("IMPS");
                            fundType.setItems(fundTypeList);
                            // Stored in fields rather than locals because the GetSurchargeAmount
                            // response fills them in later.
                            getSurcharge = (Button) view1.findViewById(R.id.btn_getsurcharge);
                             surchargeLayout = (LinearLayout) view1.findViewById(R.id.surchargeLayout);
                             surchargeValue = (TextView) view1.findViewById(R.id.surchargeValue);
                            final TextInputEditText edtTransferAmt = (TextInputEditText) view1.findViewById(R.id.inputAmt);
                            getSurcharge.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("MethodName", "GetSurchargeAmount");
                                        jsonObject.put("UserID", UserID);
                                        jsonObject.put("Password", Password);
                                        // The amount is sent exactly as typed, without parsing or
                                        // range checks.
                                        jsonObject.put("Amount", edtTransferAmt.getText().toString());

                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("Request", jsonObject.toString());
                                        // The HUD is created before the empty check but is shown
                                        // only when a request is actually sent.
                                        hud = KProgressHUD.create(context)
                                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                                .setLabel("Please wait...")
                                                .setMaxProgress(100);
                                        hud.setProgress(90);
                                        // An empty amount only shows a toast and sends nothing.
                                        if (edtTransferAmt.getText().toString().length() > 0) {
                                            hud.show();
                                            execute(Request.Method.POST, AppController.DMR_Url, map, "GetSurchargeAmount");
                                        } else {
                                            Toast.makeText(context, "Please Enter Amount", Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            final TextInputEditText edtTransactionPassword = (TextInputEditText) view1.findViewById(R.id.input_transPass);

                            Button btnTransfer = (Button) view1.findViewById(R.id.btnTransfer);

                            btnTransfer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The checks run in order (amount present, password present,
                                    // amount in range), and each failure shows its own message.
                                    if (!TextUtils.isEmpty(edtTransferAmt.getText().toString())) {

                                        try {
                                            // For example, "250" gives 250, while "12.5" or "abc"
                                            // throw, leave 0 and fall to the range message.
                                            amt = Integer.parseInt(edtTransferAmt.getText().toString().trim());
                                        } catch (NumberFormatException e) {
                                            // Not a whole number of rupees, or too large: the
                                            // range check below refuses it.
                                            amt = 0;
                                        }

                                        if (!TextUtils.isEmpty(edtTransactionPassword.getText().toString())) {

                                            // A password made only of spaces passes the emptiness
                                            // check above and becomes an empty string after
                                            // trimming.
                                            String tPass = edtTransactionPassword.getText().toString().trim();

                                            // Both bounds are inclusive: 10 and 5000 are accepted,
                                            // while 9 and 5001 get the range toast.
                                            if (amt >= 10 && amt <= 5000) {

                                                // Each Transfer tap produces a new random GUID, so
                                                // tapping again builds a request with a different
                                                // GUID.
                                                String TransID = UUID.randomUUID().toString();
                                                // The spinner index into fundTypeList, which holds
                                                // just "IMPS".
                                                int selectedItem = fundType.getSelectedIndex();
                                                JSONObject frTransfer = new JSONObject();
                                                try {
                                                    frTransfer.put("MethodName", "FundTransfer");
                                                    frTransfer.put("UserID", UserID);
                                                    frTransfer.put("Password", Password);
                                                    frTransfer.put("RemitterMobile", AppController.dataObj.getRemitter().getMobile());
                                                    frTransfer.put("RemitterName", AppController.dataObj.getRemitter().getName());
                                                    // Beneficiary details are read again from dataObj at
                                                    // tap time, using this row's group position.
                                                    frTransfer.put("BeneficiaryID", AppController.dataObj.getBeneficiary().get(groupPosition).getId());
                                                    frTransfer.put("BeneficiaryName", AppController.dataObj.getBeneficiary().get(groupPosition).getName());
                                                    frTransfer.put("BeneficiaryAccount", AppController.dataObj.getBeneficiary().get(groupPosition).getAccount());
                                                    frTransfer.put("Amount", String.valueOf(amt));
                                                    // The mode is looked up by the spinner's selected
                                                    // index in fundTypeList.
                                                    frTransfer.put("Mode", fundTypeList.get(selectedItem));
                                                    frTransfer.put("GUID", TransID);
                                                    frTransfer.put("TransactionPassword", tPass);


                                                    // Kept in the field because the confirm handler runs
                                                    // after this method returns.
                                                    params = new HashMap<String, String>();
                                                    params.put("Request", frTransfer.toString());
                                                    hud = KProgressHUD.create(context)
                                                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                                            .setLabel("Please wait...")
                                                            .setMaxProgress(100);
                                                    hud.setProgress(90);

                                                    // On API 21 and above, the dialog uses the material
                                                    // alert theme.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                        builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                                                    } else {
                                                        builder = new AlertDialog.Builder(context);
                                                    }
                                                    builder.setTitle("Fund Transfer")
                                                            .setMessage("Are you sure you want to fund transfer?")
                                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // Closes the form dialog before the request is sent.
                                                                    alertDialog.dismiss();
                                                                    // The FundTransfer response collapses this group.
                                                                    pos = groupPosition;
                                                                    hud.show();
                                                                    // Sends the body built when Transfer was tapped.
                                                                    execute(Request.Method.POST, AppController.DMR_Url, params, "FundTransfer");
                                                                }
                                                            })
                                                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    alertDialog.dismiss();
                                                                    dialog.dismiss();
                                                                }
                                                            })
                                                            .setIcon(android.R.drawable.ic_dialog_alert).show();

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                Toast.makeText(context, "Enter Amount Range between Rs 10 to Rs 5000", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            edtTransactionPassword.setError("Enter Valid Transaction Password");
                                        }
                                    } else {
                                        edtTransferAmt.setError("Enter Amount Range between Rs 10 to Rs 5000");
                                    }
                                }
                            });
                            // Stored so that the confirmation dialog's buttons can close the form.
                            alertDialog = builder_transferFund.create();
                            alertDialog.show();
                        }
                    });
                }
            } else {
                // Middle children are text-only rows.
                listItem = (TextView) convertView.findViewById(R.id.list_item);
                listItem.setText(strVal);
            }
        } else {
            // Child 0 shows the delete link together with its own text.
            deleteBen = (TextView) convertView.findViewById(R.id.addbutton);
            deleteBen.setVisibility(View.VISIBLE);
            deleteBen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(context);
                    }
                    builder.setTitle("Delete Beneficiary")
                            .setMessage("Are you sure you want to delete beneficiary?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    JSONObject deleteBeneficiary = new JSONObject();
                                    try {
                                        deleteBeneficiary.put("MethodName", "BeneficiaryDelete");
                                        deleteBeneficiary.put("UserID", UserID);
                                        deleteBeneficiary.put("Password", Password);
                                        deleteBeneficiary.put("RemitterID", remitterId);
                                        deleteBeneficiary.put("BeneficiaryID", beneficiaryId);
                                        // Copies this row's id into the field so the
                                        // BeneficiaryDelete response can pass it to the verify
                                        // screen.
                                        ListAdapter2.this.beneficiaryId = beneficiaryId;

                                        // A local map, separate from the params field that the
                                        // transfer flow uses.
                                        HashMap<String, String> params = new HashMap<String, String>();
                                        params.put("Request", deleteBeneficiary.toString());
                                        hud = KProgressHUD.create(context)
                                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                                .setLabel("Please wait...")
                                                .setMaxProgress(100);
                                        hud.setProgress(90);
                                        hud.show();
                                        execute(Request.Method.POST, AppController.DMR_Url, params, "BeneficiaryDelete");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();


                }
            });
            item = (TextView) convertView.findViewById(R.id.list_item);
            item.setText(strVal);
        }
        return convertView;
    }

    /**
     * Posts param as a form-encoded body; requestCode selects which branch of onResponse handles
     * the reply.
     */
    public void execute(int method, String url, final HashMap<String, String> param, final String requestCode) {
        // Get resp from service
        StringRequest strReq = new StringRequest(method, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Both the response and error paths dismiss the HUD first.
                hud.dismiss();
                switch (requestCode) {
                    case "FundTransfer":
                        try {
                            JSONObject resObj = new JSONObject(response);
                            // The status is "ERR", "TXN" or any other value; every branch shows
                            // the server's "status" text and collapses group pos.
                            String status = resObj.getString("statuscode");
                            if (status.equals("ERR")) {
                                Toast.makeText(context, resObj.getString("status"), Toast.LENGTH_SHORT).show();
                                expandableListView.collapseGroup(pos);
                            } else if (status.equals("TXN")) {
                                expandableListView.collapseGroup(pos);
                                Toast.makeText(context, resObj.getString("status"), Toast.LENGTH_SHORT).show();

                            } else {
                                // For any status other than ERR or TXN, the activity is reloaded
                                // by finishing it and restarting its own intent without animation.
                                Toast.makeText(context, resObj.getString("status"), Toast.LENGTH_SHORT).show();
                                expandableListView.collapseGroup(pos);
                                Intent intent = context.getIntent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                context.finish();
                                context.startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "GetSurchargeAmount":
                        try {
                            JSONObject resObj = new JSONObject(response);
                            // The surcharge is shown only for "TXN"; any other status changes
                            // nothing.
                            if (resObj.getString("statuscode").equals("TXN")) {
                                JSONObject jsonObject = resObj.getJSONObject("data");
                                surchargeAmt = jsonObject.getString("surcharge");
                                // The value is also copied to AppController.surchargeAmt.
                                AppController.surchargeAmt = surchargeAmt;
                                Log.d("Surcharge Amount", surchargeAmt);
                                surchargeLayout.setVisibility(View.VISIBLE);
                                surchargeValue.setText(surchargeAmt);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case "BeneficiaryDelete":

                        try {
                            JSONObject resObj = new JSONObject(response);
                            // Whatever the status, this shows the status and opens the
                            // delete-verify screen.
                            Toast.makeText(context, resObj.getString("status"), Toast.LENGTH_SHORT).show();
                            Log.d("response string ", resObj.getString("status"));
                            Intent intent = new Intent(context, BeneficiaryDeleteVerify.class);
                            intent.putExtra("BeneficiaryId", beneficiaryId);
                            intent.putExtra("RemitterId", remitterId);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, not only a timeout, shows this same message.
                hud.dismiss();
                Toast.makeText(context, "Connection Timeout Error !Connect After Some Time", Toast.LENGTH_SHORT).show();
            }
        })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley encodes this map as the request body, so the whole JSON goes in a single
                // "Request" field.
                return param;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses a 15-second socket timeout with Volley's default retry count and backoff.
        AppController.getInstance().addToRequestQueue(strReq, "Json_object_request");

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null or empty map gives 0 children for every group.
        if ((ParentListItems == null) || (ParentListItems.size() <= 0)) {
            return 0;
        }
        return ParentListItems.get(Items.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return Items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null or empty Items list gives 0 groups.
        if ((Items == null) || (Items.size() <= 0)) {
            return 0;
        }
        return Items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        String item = (String) getGroup(groupPosition);
        View row = convertView;
        // A recycled row is reused, and only its text is reset.
        if (row == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.group_layout, null);

        }
        TextView textView1 = (TextView) row.findViewById(R.id.textView1);
        textView1.setText(item);

        return row;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
