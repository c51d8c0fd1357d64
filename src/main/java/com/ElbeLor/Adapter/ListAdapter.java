/*
 * Backs an ExpandableListView of beneficiaries: each group is a header string from the item list,
 * and its children are the strings the map holds under that header. getChildView draws the first
 * child with a delete control and the last child as either a Verify button or a fund-transfer
 * button. The remaining children are plain text. Delete, surcharge lookup and fund transfer each
 * build a JSON request carrying the stored user ID and password, put it in a "Request" form field,
 * show a progress HUD and hand it to execute. execute posts it through the app's Volley queue and
 * branches on a request code when the response arrives. Fields such as hud, pos, beneficiaryId,
 * params and the surcharge views are shared between click handlers and those callbacks, so each
 * callback acts on whatever the most recent click stored.
 */
package com.ElbeLor.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class ListAdapter extends BaseExpandableListAdapter {
    private Activity context;
    /**
     * Keyed by group header. getChild and getChildrenCount call get and size on the result of a
     * lookup with Items.get(group), so every header in Items must be a key here.
     */
    private Map<String, List<String>> ParentListItems;
    private List<String> Items;
    /**
     * Read once in the constructor from PrefManager and sent in every request body. A later change
     * to the stored preferences is not seen by an adapter that already exists.
     */
    private String UserID, Password;
    /**
     * Replaced on each delete, surcharge or transfer click. The response and error listeners in
     * execute dismiss whichever HUD is stored here when the reply comes back.
     */
    private KProgressHUD hud;
    private HashMap<String, String> params;
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    private ExpandableListView expandableListView;
    private TextView listItem, deleteBen, item;
    /**
     * pos is the group that the FundTransfer response collapses. amt is the last parsed transfer
     * amount, set to 0 when parsing fails.
     */
    private int pos, amt;
    /**
     * beneficiaryId is set only when a delete is confirmed and is read by the BeneficiaryDelete
     * response. remitterId is rewritten from AppController on every getChildView call.
     */
    private String beneficiaryId, remitterId;
    private RelativeLayout layout;
    /**
     * These views belong to the most recently opened transfer dialog. A GetSurchargeAmount
     * response writes into them, so it updates the latest dialog's views.
     */
    private Button getSurcharge;
    private LinearLayout surchargeLayout;
    private TextView surchargeValue;
    private String surchargeAmt;
    private LinearLayout layoutverify, layoutverified;
    /**
     * Refilled with the single entry "IMPS" each time a transfer dialog opens. The FundTransfer
     * mode is looked up here by the spinner's selected index, so index 0 gives "IMPS".
     */
    private List<String> fundTypeList = new ArrayList<>();
    /**
     * Socket timeout in milliseconds (15 s) passed to DefaultRetryPolicy in execute.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 15000;

    public ListAdapter(Activity context, List<String> items, Map<String, List<String>> parentListItems,
                       ExpandableListView expandableListView) {
        this.context = context;
        ParentListItems = parentListItems;
        Items = items;
        this.expandableListView = expandableListView;
        // The credentials come from the map returned by getUserDetails under the keys "userId" and
        // "password".
        PrefManager pref = new PrefManager(context);
        HashMap<String, String> user = pref.getUserDetails();
        UserID = user.get("userId");
        Password = user.get("password");
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the child in two steps: group position to header string, then header to its
        // child list.
        return ParentListItems.get(Items.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions inside their group, so child 0 of every group reports id 0.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View ConvertView,
                             ViewGroup parent) {

        final String strVal = (String) getChild(groupPosition, childPosition);
        View row = ConvertView;

        // Every child that is not the last, and every first child, gets a freshly inflated view,
        // so visibility changes made on a last-child view never carry over. Only the other last
        // children reuse ConvertView, and that branch sets every visibility it relies on.
        if (row == null || !isLastChild || childPosition == 0) {
            Log.e("ListView Pos", "" + groupPosition);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.child_item_after_verifiy, null);
        }
        // This row's beneficiary. Delete keeps it in the field for the BeneficiaryDelete response.
        final String beneficiaryId = AppController.dataObj.getBeneficiary().get(groupPosition).getId();
        // Read fresh for each child view. Every row of the list shares this one remitter.
        remitterId = AppController.dataObj.getRemitter().getId();
        // The first child carries the delete control and shows its own text. In a group with a
        // single child, that child is both first and last and takes only this branch, so it never
        // shows Verify or Transfer.
        if (childPosition == 0) {
            deleteBen = (TextView) row.findViewById(R.id.addbutton);
            deleteBen.setVisibility(View.VISIBLE);
            deleteBen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lollipop and newer use the Material alert dialog theme; older releases use
                    // the default builder.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(context);
                    }
                    // Setting Dialog Title
                    builder.setTitle("Delete Beneficiary")
                            // Setting Dialog Message
                            .setMessage("Are you sure you want to delete beneficiary?")
                            // Setting Positive "Yes" Button
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                // Only the Yes button sends the delete request; No just closes the
                                // dialog.
                                public void onClick(DialogInterface dialog, int which) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("MethodName", "BeneficiaryDelete");
                                        jsonObject.put("UserID", UserID);
                                        jsonObject.put("Password", Password);
                                        jsonObject.put("RemitterID", remitterId);
                                        jsonObject.put("BeneficiaryID", beneficiaryId);
                                        // Copies the row's local id into the field so the
                                        // BeneficiaryDelete branch of execute can pass it to the
                                        // next screen.
                                        ListAdapter.this.beneficiaryId = beneficiaryId;
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("Request", jsonObject.toString());
                                        hud = KProgressHUD.create(context)
                                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                                .setLabel("Please wait...")
                                                .setMaxProgress(100);
                                        // The HUD is indeterminate, so this progress value is not
                                        // shown as a figure.
                                        hud.setProgress(90);
                                        hud.show();
                                        execute(Request.Method.POST, AppController.DMR_Url, map, "BeneficiaryDelete");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                                    // Setting Negative "NO" Button
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                                    // Setting Icon to Dialog
                            .setIcon(android.R.drawable.ic_dialog_alert)
                                    // Showing Alert Message
                            .show();
                }
            });
            item = (TextView) row.findViewById(R.id.list_item);
            item.setText(strVal);

        } else if (isLastChild) {
            layout = (RelativeLayout) row.findViewById(R.id.deleteLayout);
            layout.setVisibility(View.GONE);
            // The exact text "Verify" marks a beneficiary not yet verified. Any other text, for
            // example an empty string, takes the transfer branch.
            if (strVal.equals("Verify")) {
                layoutverify = (LinearLayout) row.findViewById(R.id.verifyLayout);
                layoutverified = (LinearLayout) row.findViewById(R.id.verifiedLayout);
                layoutverify.setVisibility(View.VISIBLE);
                layoutverified.setVisibility(View.GONE);
                Button verifyButton = (Button) row.findViewById(R.id.btnVerify);
                verifyButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Opens RegistrationVerify with this row's beneficiary and remitter ids,
                        // and "VerifyNow" under the "Verify" extra.
                        Intent intent = new Intent(context, RegistrationVerify.class);
                        intent.putExtra("BeneficiaryId", beneficiaryId);
                        intent.putExtra("RemitterId", remitterId);
                        intent.putExtra("Verify", "VerifyNow");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                });
            } else {
                layoutverify = (LinearLayout) row.findViewById(R.id.verifyLayout);
                layoutverified = (LinearLayout) row.findViewById(R.id.verifiedLayout);
                layoutverify.setVisibility(View.GONE);
                layoutverified.setVisibility(View.VISIBLE);
                Button btnTransfer = (Button) row.findViewById(R.id.btnTransferFund);
                btnTransfer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // A new transfer dialog is inflated on every press, and the surcharge
                        // fields are rebound to its views further down.
                        AlertDialog.Builder builder_transferFund = new AlertDialog.Builder(context);
                        LayoutInflater inflater = context.getLayoutInflater();
                        final View view_transferFund = inflater.inflate(R.layout.dmr_fund_transfer, null);
                        builder_transferFund.setView(view_transferFund);
                        final MaterialSpinner fundType = (MaterialSpinner) view_transferFund.findViewById(R.id.fund_type);
                        // Clearing before adding keeps the list at exactly one entry however many
                        // times the dialog is opened.
                        fundTypeList.clear();
                        fundTypeList.add("IMPS");
                        fundType.setItems(fundTypeList);
                        getSurcharge = (Button) view_transferFund.findViewById(R.id.btn_getsurcharge);
                        surchargeLayout = (LinearLayout) view_transferFund.findViewById(R.id.surchargeLayout);
                        surchargeValue = (TextView) view_transferFund.findViewById(R.id.surchargeValue);
                        final TextInputEditText edtTransferAmt = (TextInputEditText) view_transferFund.findViewById(R.id.inputAmt);
                        getSurcharge.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("MethodName", "GetSurchargeAmount");
                                    jsonObject.put("UserID", UserID);
                                    jsonObject.put("Password", Password);
                                    // The amount is sent exactly as typed, without trimming or
                                    // numeric parsing.
                                    jsonObject.put("Amount", edtTransferAmt.getText().toString());
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("Request", jsonObject.toString());
                                    // The HUD is built before the amount check, but it is shown
                                    // only when a request actually goes out.
                                    hud = KProgressHUD.create(context)
                                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                            .setLabel("Please wait...")
                                            .setMaxProgress(100);
                                    hud.setProgress(90);
                                    // This checks only length, so an amount of spaces is still
                                    // sent. An empty field shows a toast and sends nothing.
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
                        final TextInputEditText edtTransactionPassword = (TextInputEditText) view_transferFund.findViewById(R.id.input_transPass);
                        Button btnTransfer = (Button) view_transferFund.findViewById(R.id.btnTransfer);
                        btnTransfer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String amount, transPassword;
                                // Checks run in order: an empty amount field, an empty transaction
                                // password, then the amount range. For example, "abc" parses to 0,
                                // passes the password check if one is entered, and is then refused
                                // by the range toast.
                                if (!TextUtils.isEmpty(edtTransferAmt.getText().toString())) {
                                    amount = edtTransferAmt.getText().toString().trim();
                                    try {
                                        amt = Integer.parseInt(amount);
                                    } catch (NumberFormatException e) {
                                        // Not a whole number of rupees, or too large: the range
                                        // check below refuses it.
                                        amt = 0;
                                    }
                                } else {
                                    edtTransferAmt.setError("Enter Amount Range between Rs 10 to Rs 5000");
                                    return;
                                }
                                // The password is trimmed before sending, but the emptiness test
                                // looks at the untrimmed text.
                                if (!TextUtils.isEmpty(edtTransactionPassword.getText().toString())) {
                                    transPassword = edtTransactionPassword.getText().toString().trim();
                                } else {
                                    edtTransactionPassword.setError("Enter Valid Transaction Password");
                                    return;
                                }
                                // Both bounds are inclusive: 10 and 5000 pass, while 9 and 5001
                                // are refused.
                                if (amt < 10 || amt > 5000) {
                                    Toast.makeText(context, "Enter Amount Range between Rs 10 to Rs 5000", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // A fresh random UUID is generated on every Transfer press and
                                // sent as the request's GUID.
                                String TransID = UUID.randomUUID().toString();
                                int selectedItem = fundType.getSelectedIndex();
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("MethodName", "FundTransfer");
                                    jsonObject.put("UserID", UserID);
                                    jsonObject.put("Password", Password);
                                    jsonObject.put("RemitterMobile", AppController.dataObj.getRemitter().getMobile());
                                    jsonObject.put("RemitterName", AppController.dataObj.getRemitter().getName());
                                    // The beneficiary's id, name and account are read by this
                                    // row's group position from the shared AppController data.
                                    jsonObject.put("BeneficiaryID", AppController.dataObj.getBeneficiary().get(groupPosition).getId());
                                    jsonObject.put("BeneficiaryName", AppController.dataObj.getBeneficiary().get(groupPosition).getName());
                                    jsonObject.put("BeneficiaryAccount", AppController.dataObj.getBeneficiary().get(groupPosition).getAccount());
                                    jsonObject.put("Amount", String.valueOf(amt));
                                    // Maps the spinner's selected index onto fundTypeList, which
                                    // holds only "IMPS".
                                    jsonObject.put("Mode", fundTypeList.get(selectedItem));
                                    jsonObject.put("GUID", TransID);
                                    jsonObject.put("TransactionPassword", transPassword);
                                    // Stored in a field rather than a local, because the
                                    // confirmation's Yes handler posts these params later.
                                    params = new HashMap<>();
                                    params.put("Request", jsonObject.toString());
                                    hud = KProgressHUD.create(context)
                                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                            .setLabel("Please wait...")
                                            .setMaxProgress(100);
                                    hud.setProgress(90);
                                    // A second confirmation dialog is opened on top of the
                                    // transfer dialog before anything is sent.
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                        builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                                    } else {
                                        builder = new AlertDialog.Builder(context);
                                    }
                                    // Setting Dialog Title
                                    builder.setTitle("Fund Transfer")
                                            // Setting Dialog Message
                                            .setMessage("Are you sure you want to fund transfer?")
                                            // Setting Positive "Yes" Button
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Closes the outer transfer dialog through the
                                                    // alertDialog field, which is assigned when that
                                                    // dialog is created.
                                                    alertDialog.dismiss();
                                                    // The FundTransfer response collapses this group.
                                                    pos = groupPosition;
                                                    // The HUD shown here was created before the
                                                    // confirmation dialog opened.
                                                    hud.show();
                                                    execute(Request.Method.POST, AppController.DMR_Url, params, "FundTransfer");
                                                }
                                            })
                                                    // Setting Negative "NO" Button
                                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // No closes both the transfer dialog and this
                                                    // confirmation.
                                                    alertDialog.dismiss();
                                                    dialog.dismiss();
                                                }
                                            })
                                                    // Setting Icon to Dialog
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                                    // Showing Alert Message
                                            .show();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Assigned after all buttons are wired. The confirmation's buttons reach
                        // the transfer dialog through this field to dismiss it.
                        alertDialog = builder_transferFund.create();
                        alertDialog.show();
                    }
                });
            }
        } else {
            listItem = (TextView) row.findViewById(R.id.list_item);
            listItem.setText(strVal);
        }
        return row;
    }

    /**
     * Posts params as form fields to url and queues the request. requestCode picks which branch of
     * the response listener handles the reply; a code matching no case does nothing after the HUD
     * is dismissed.
     */
    public void execute(int method, String url, final HashMap<String, String> params, final String requestCode) {
        StringRequest jsonObjReq = new StringRequest(method,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject res_jobj = null;
                // The HUD is dismissed before parsing, so it closes even when the response is not
                // valid JSON.
                hud.dismiss();
                switch (requestCode) {
                    // The status text is shown whatever the outcome. BeneficiaryDeleteVerify is
                    // then opened with the ids saved in the fields.
                    case "BeneficiaryDelete":
                        try {
                            res_jobj = new JSONObject(response);
                            Toast.makeText(context, res_jobj.getString("status"), Toast.LENGTH_SHORT).show();
                            Log.d("response string ", res_jobj.getString("status"));
                            Intent intent = new Intent(context, BeneficiaryDeleteVerify.class);
                            intent.putExtra("BeneficiaryId", beneficiaryId);
                            intent.putExtra("RemitterId", remitterId);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        break;
                    case "FundTransfer":
                        try {
                            res_jobj = new JSONObject(response);
                            // "ERR" and "TXN" both show the status and collapse group pos. Any
                            // other status code also does this, then restarts the current
                            // activity.
                            if (res_jobj.getString("statuscode").equals("ERR")) {
                                Toast.makeText(context, res_jobj.getString("status"), Toast.LENGTH_SHORT).show();
                                expandableListView.collapseGroup(pos);
                            } else if (res_jobj.getString("statuscode").equals("TXN")) {
                                expandableListView.collapseGroup(pos);
                                Toast.makeText(context, res_jobj.getString("status"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, res_jobj.getString("status"), Toast.LENGTH_SHORT).show();
                                expandableListView.collapseGroup(pos);
                                // Reuses the activity's own intent: the activity finishes and then
                                // starts again without an animation.
                                Intent intent = context.getIntent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                context.finish();
                                context.startActivity(intent);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        break;
                    case "GetSurchargeAmount":
                        try {
                            res_jobj = new JSONObject(response);
                            // The surcharge is shown only for statuscode "TXN". Other codes leave
                            // the dialog as it was, with no message.
                            if (res_jobj.getString("statuscode").equals("TXN")) {
                                JSONObject jsonObject = res_jobj.getJSONObject("data");
                                surchargeAmt = jsonObject.getString("surcharge");
                                // Also saved in AppController.surchargeAmt, where other code can
                                // read the last fetched surcharge.
                                AppController.surchargeAmt = surchargeAmt;
                                Log.d("Surcharge Amount", surchargeAmt);
                                // Writes into the most recently opened transfer dialog's views,
                                // which were bound when that dialog was built.
                                surchargeLayout.setVisibility(View.VISIBLE);
                                surchargeValue.setText(surchargeAmt);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, not only a timeout, closes the HUD and shows this same
                // message.
                hud.dismiss();
                Toast.makeText(context, "Connection Timeout Error !Connect After Some Time", Toast.LENGTH_SHORT).show();
            }

        }) {

            @Override
            public String getBodyContentType() {
                // Volley form-encodes the map from getParams into the body, matching this content
                // type.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The map passed to execute, holding the single "Request" field with the JSON
                // text.
                return params;
            }
        };
        // Each attempt waits up to 15 s, and retries and backoff multiplier use the library
        // defaults.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Added to the shared queue under the tag "Json_object_request".
        AppController.getInstance().addToRequestQueue(jsonObjReq, "Json_object_request");
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the map is null or empty; otherwise it looks up the group's header as
        // getChild does.
        if (ParentListItems != null && ParentListItems.size() > 0)
            return ParentListItems.get(Items.get(groupPosition)).size();
        else
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return Items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Reports 0 groups when the item list is null or empty.
        if (Items != null && Items.size() > 0)
            return Items.size();
        else
            return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, as child ids are.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View ConvertView,
                             ViewGroup parent) {

        String header = (String) getGroup(groupPosition);
        View row = ConvertView;
        // A recycled header view is reused, and its text is reset below in either case.
        if (ConvertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.group_layout, null);
        }
        TextView t = (TextView) row.findViewById(R.id.textView1);
        t.setText(header);

        return row;
    }

    @Override
    public boolean hasStableIds() {
        // Reports ids as stable; getGroupId and getChildId derive them from positions.
        return true;
    }


    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        // Every child row is selectable.
        return true;
    }

}
