/*
 * Drives the beneficiary tab end to end under Robolectric against the test API server. openTabs
 * logs in, looks up remitter 9123456780 and waits for the list to load. Each test then taps rows
 * and dialogs and checks toasts, intent extras and the server's state through direct dmr and main
 * calls. Server state is per test, because AppTest starts a fresh server before each one.
 */
package com.ElbeLor;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.ElbeLor.Activitys.*;
import com.ElbeLor.Adapter.ListAdapter;
import com.ElbeLor.Controller.AppController;
import com.ElbeLor.Models.*;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The beneficiary tab of remitter 9123456780, and ListAdapter, against the stand-in. */
public class BeneficiaryTest extends AppTest {

    /** DMRLogin's lookup of 9123456780, then the tabs it opens, with the list loaded. */
    private ActivityController<ScrollableTabsActivity> openTabs() throws Exception {
        // Stores the user first, so the DMR screens have credentials for their requests.
        loggedIn();
        DMRLogin login = Robolectric.buildActivity(DMRLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.input_remitter_mobile)).setText("9123456780");
        login.findViewById(R.id.btn_submit).performClick();
        // peek leaves the intent in place, so the next line can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Built from the intent that DMRLogin actually started, so any extras it set reach the
        // tabs.
        ActivityController<ScrollableTabsActivity> tabs = Robolectric.buildActivity(ScrollableTabsActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        // The adapter is set only once the lookup reply has been handled, so waitFor pumps the
        // looper until then.
        waitFor(() -> list(tabs) != null && list(tabs).getExpandableListAdapter() != null);
        return tabs;
    }

    private static ExpandableListView list(ActivityController<ScrollableTabsActivity> tabs) {
        // Looked up again on each call, so it always follows the current activity instance.
        return tabs.get().findViewById(R.id.expandableListView1);
    }

    private static String groups(ExpandableListView list) {
        StringBuilder names = new StringBuilder();
        // Group names are joined with ';' and end with a trailing ';', for example "Suresh
        // Patel;Meena Iyer;".
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) names.append(list.getExpandableListAdapter().getGroup(i)).append(';');
        return names.toString();
    }

    /** Expands the group, lays the list out and returns the child's row (-1: the last). */
    private static View row(ExpandableListView list, int group, int child) {
        list.expandGroup(group);
        // Measured at 480 by 4000 pixels so that every row of the expanded group is laid out and
        // has a view to find.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        list.layout(0, 0, 480, 4000);
        // A child of -1 becomes the last index: a group of n children gives c = n - 1.
        int c = child < 0 ? list.getExpandableListAdapter().getChildrenCount(group) - 1 : child;
        // The flat position counts group headers and expanded children; subtracting the first
        // visible position turns it into an index among the laid-out views.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, c));
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private static void yes() {
        // Presses the positive button on the newest alert dialog, confirming whatever it asked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String extras(Intent intent, String... keys) {
        // The short class name starts with '.' for classes under the app package, hence the
        // ".Activitys." prefix in the assertions.
        StringBuilder out = new StringBuilder(intent.getComponent().getShortClassName());
        // A missing extra prints as "null".
        for (String key : keys) out.append(' ').append(key).append('=').append(intent.getStringExtra(key));
        return out.toString();
    }

    private static JSONObject dmr(String method, String fields) throws Exception {
        // Posts straight to the DMR URL as the fixed test user; fields is spliced in after a comma
        // that follows Password, so it must not start with one.
        return new JSONObject(call(AppController.DMR_Url, "{\"MethodName\":\"" + method
                + "\",\"UserID\":\"9876543210\",\"Password\":\"1234\"," + fields + "}"));
    }

    private static JSONArray beneficiaries() throws Exception {
        // Reads the server's current list, independent of what the screen shows.
        return dmr("RemitterDetails", "\"Mobile\":\"9123456780\"").getJSONObject("data").getJSONArray("beneficiary");
    }

    // A group per beneficiary; verified -> transfer row, else Verify row; reloaded on resume.
    @Test
    public void beneficiaryListReloadedOnResume() throws Exception {
        ActivityController<ScrollableTabsActivity> tabs = openTabs();
        ExpandableListView list = list(tabs);
        assertEquals("Suresh Patel;Meena Iyer;", groups(list));
        // The row for child 0 holds the name and the Delete button.
        assertEquals("Name: Suresh Patel\nDelete\n", texts(row(list, 0, 0)));
        assertEquals("Account Number: 30001234567\n", texts(row(list, 0, 2)));
        assertEquals("Transfer\n", texts(row(list, 0, -1))); // verifiedLayout shown, the rest gone
        assertEquals("Verify\n", texts(row(list, 1, -1)));

        // Registers a third beneficiary directly on the server, reusing an existing name, without
        // going through the screen.
        dmr("BeneficiaryRegistration", "\"RemitterID\":\"101\",\"BeneficiaryMobile\":\"9000000003\",\"BeneficiaryName\":"
                + "\"Suresh Patel\",\"BeneficiaryIFSC\":\"ICIC0000002\",\"BeneficiaryAccount\":\"000401234567\"");
        // A pause followed by a resume triggers the reload; no new activity is created.
        tabs.pause().resume();
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        assertEquals("Suresh Patel;Meena Iyer;Suresh Patel;", groups(list)); // same name, each with its own rows
        assertEquals("Account Number: 000401234567\n", texts(row(list, 2, 2)));
        // Group 0 still shows its own account, so the repeated name does not make it show the new
        // one.
        assertEquals("Account Number: 30001234567\n", texts(row(list, 0, 2)));
    }

    // Delete -> yes -> BeneficiaryDelete -> BeneficiaryDeleteVerify; a wrong OTP stays, the right one removes it.
    @Test
    public void deleteBeneficiaryConfirmedByOtp() throws Exception {
        ActivityController<ScrollableTabsActivity> tabs = openTabs();
        // Meena Iyer's first row, in group 1, carries the Delete button.
        row(list(tabs), 1, 0).findViewById(R.id.addbutton).performClick();
        // Confirms the delete prompt, which sends BeneficiaryDelete.
        yes();
        waitFor(() -> shadowOf(tabs.get()).peekNextStartedActivity() != null);
        assertEquals("OTP sent to remitter mobile to delete the beneficiary", ShadowToast.getTextOfLatestToast());
        // The extras carry ids 202 and 101, both from the RemitterDetails reply.
        assertEquals(".Activitys.BeneficiaryDeleteVerify BeneficiaryId=202 RemitterId=101",
                extras(shadowOf(tabs.get()).peekNextStartedActivity(), "BeneficiaryId", "RemitterId"));
        BeneficiaryDeleteVerify verify = follow(tabs.get(), BeneficiaryDeleteVerify.class);
        EditText otp = verify.findViewById(R.id.input_otp);
        // The OTP the server issued last.
        String right = server.lastOtp();
        // Picks whichever of the two fixed codes differs from the real one, so the test never
        // types the right OTP by chance.
        otp.setText(right.equals("111111") ? "222222" : "111111"); // wrong
        verify.findViewById(R.id.btn_verify_otp).performClick();
        waitFor(() -> snackbar(verify) != null);
        assertEquals("Invalid OTP", snackbar(verify));
        // A rejected OTP keeps the screen open for another try.
        assertFalse(verify.isFinishing());

        otp.setText(right);
        verify.findViewById(R.id.btn_verify_otp).performClick();
        waitFor(verify::isFinishing);
        assertEquals("Beneficiary Deleted Successfully", ShadowToast.getTextOfLatestToast());
        // Of the two beneficiaries, only one remains on the server.
        assertEquals(1, beneficiaries().length());
    }

    // Verify -> RegistrationVerify asks a fresh OTP; an empty OTP sends nothing; the right one verifies.
    @Test
    public void verifyBeneficiaryByOtp() throws Exception {
        ActivityController<ScrollableTabsActivity> tabs = openTabs();
        // The last row of group 1 is the Verify button, because that beneficiary is not yet
        // verified.
        row(list(tabs), 1, -1).findViewById(R.id.btnVerify).performClick();
        assertEquals(".Activitys.RegistrationVerify BeneficiaryId=202 RemitterId=101 Verify=VerifyNow",
                extras(shadowOf(tabs.get()).peekNextStartedActivity(), "BeneficiaryId", "RemitterId", "Verify"));
        RegistrationVerify verify = follow(tabs.get(), RegistrationVerify.class);
        // Opening the screen itself asks for a new OTP, and this toast confirms it was sent.
        waitFor(() -> "OTP sent to remitter mobile".equals(ShadowToast.getTextOfLatestToast()));

        EditText otp = verify.findViewById(R.id.input_otp);
        // Tapped with the OTP field still empty.
        verify.findViewById(R.id.btn_verify_otp).performClick();
        assertEquals("Enter OTP", String.valueOf(otp.getError()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no progress shown: nothing sent

        otp.setText(server.lastOtp());
        verify.findViewById(R.id.btn_verify_otp).performClick();
        waitFor(verify::isFinishing);
        assertEquals("Beneficiary Verified Successfully", ShadowToast.getTextOfLatestToast());
        // Index 1 is Meena Iyer, and status "1" marks her as verified on the server.
        assertEquals("1", beneficiaries().getJSONObject(1).getString("status"));
    }

    // Surcharge, the Rs 10..5000 range, transaction password checks, confirm, balance and histories.
    @Test
    public void fundTransfer() throws Exception {
        ExpandableListView list = list(openTabs());
        // Group 0 is verified, so its last row holds Transfer.
        AlertDialog form = openTransfer(row(list, 0, -1), "500", "");
        form.findViewById(R.id.btn_getsurcharge).performClick();
        // The surcharge row becomes visible only when the reply arrives.
        waitFor(() -> form.findViewById(R.id.surchargeLayout).getVisibility() == View.VISIBLE);
        // The surcharge for a 500 transfer is 10.00.
        assertEquals("10.00", ((TextView) form.findViewById(R.id.surchargeValue)).getText().toString());
        EditText amount = form.findViewById(R.id.inputAmt), password = form.findViewById(R.id.input_transPass);
        // An empty password is rejected before any amount check.
        form.findViewById(R.id.btnTransfer).performClick();
        assertEquals("Enter Valid Transaction Password", String.valueOf(password.getError()));
        password.setText("4321");
        // 9 and 5001 lie just outside 10 to 5000, and 99999999999 is past int range; each must
        // still give the range toast.
        for (String outside : new String[]{"9", "5001", "99999999999"}) {
            // Reset so that each case has to raise its own toast.
            ShadowToast.reset();
            amount.setText(outside);
            form.findViewById(R.id.btnTransfer).performClick();
            assertEquals(outside, "Enter Amount Range between Rs 10 to Rs 5000", ShadowToast.getTextOfLatestToast());
        }

        // A fresh form each time: 1111 is a wrong transaction password, and 4321 is the one the
        // server accepts.
        openTransfer(row(list, 0, -1), "500", "1111").findViewById(R.id.btnTransfer).performClick();
        yes();
        waitFor(() -> "Invalid Transaction Password".equals(ShadowToast.getTextOfLatestToast()));
        openTransfer(row(list, 0, -1), "500", "4321").findViewById(R.id.btnTransfer).performClick();
        yes();
        waitFor(() -> "Transaction Successful".equals(ShadowToast.getTextOfLatestToast()));

        // Today's date, in dd/MM/yyyy, bounds both history queries to this run's rows.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        // The leading comma suits main(), which appends fields right after Password; dmr() adds
        // its own comma, hence substring(1) below.
        String range = ",\"DateFrom\":\"" + today + "\",\"DateTo\":\"" + today + "\",\"NoOfRecord\":0";
        // The balance after the one successful transfer; adding back the 510.00 debit gives
        // 10000.00.
        assertEquals("9490.00", main("GetBalance", "").getString("Balance"));
        JSONObject wallet = main("GetTransactionSummarry", range), dmr = dmr("GetDMRTransactionSummarry", range.substring(1));
        // The wallet debit is the amount plus the surcharge: 500 + 10 = 510.00.
        assertEquals("510.00 DMR IMPS to Suresh Patel A/c 30001234567", wallet.getString("Amount") + " " + wallet.getString("Narration"));
        // The DMR row keeps the 500.00 sent and the 10.00 surcharge as separate values.
        assertEquals("500.00 10.00", dmr.getJSONArray("data").getJSONObject(0).getString("NetAmount") + " "
                + dmr.getJSONArray("data").getJSONObject(0).getString("SurchargeAmount"));
    }

    private static JSONObject main(String method, String fields) throws Exception {
        // Main API replies are JSON arrays, and only the first object is returned.
        return new JSONArray(call(AppController.domainName, "{\"MethodName\":\"" + method
                + "\",\"UserID\":\"9876543210\",\"Password\":\"1234\"" + fields + "}")).getJSONObject(0);
    }

    /** Taps Transfer and fills the form (dmr_fund_transfer). */
    private static AlertDialog openTransfer(View row, String amount, String password) {
        row.findViewById(R.id.btnTransferFund).performClick();
        // The form is the newest alert dialog, the one opened by the Transfer tap.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.inputAmt)).setText(amount);
        ((EditText) form.findViewById(R.id.input_transPass)).setText(password);
        return form;
    }

    // Add button -> bank fills IFSC -> terms -> account verification fills the name -> register -> OTP screen.
    @Test
    public void addBeneficiary() throws Exception {
        ActivityController<ScrollableTabsActivity> tabs = openTabs();
        // Spinner item 3 with this account number; openAdd also taps Verify.
        AddBeneficiaryRegistration add = openAdd(tabs, 3, "000401234567"); // ICICI Bank
        // Choosing the bank filled in its IFSC.
        assertEquals("ICIC0000002", ((EditText) add.findViewById(R.id.input_beneficiary_ifsc)).getText().toString());
        EditText name = add.findViewById(R.id.input_beneficiary_name), mobile = add.findViewById(R.id.input_mobile_number);
        // The name field stays hidden until the account is verified.
        assertEquals(View.GONE, name.getVisibility());
        acceptTerms();
        // Accepting the terms starts account verification, and its reply fills in the name.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Arjun Rao", name.getText().toString());
        assertEquals(View.VISIBLE, mobile.getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.btnAddBeneficiaryReg).getVisibility());

        mobile.setText("9000000003");
        add.findViewById(R.id.btnAddBeneficiaryReg).performClick();
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        // Index 2, because the new beneficiary follows the two existing ones.
        JSONObject added = beneficiaries().getJSONObject(2);
        assertEquals("Arjun Rao 000401234567", added.getString("name") + " " + added.getString("account"));
        // The OTP screen gets the new id from the registration reply.
        assertEquals(".Activitys.RegistrationVerify BeneficiaryId=" + added.getString("id") + " RemitterId=101 BeneficiaryMobile=9000000003",
                extras(shadowOf(add).getNextStartedActivity(), "BeneficiaryId", "RemitterId", "BeneficiaryMobile"));

        // Spinner item 1 with an account number the server does not know.
        AddBeneficiaryRegistration unknown = openAdd(tabs, 1, "999999999"); // State Bank of India
        // Reset so that the wait below catches only the toast from this verification.
        ShadowToast.reset();
        acceptTerms();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Account not found at the bank, check account number and IFSC", ShadowToast.getTextOfLatestToast());
    }

    /** The add button, a bank picked in the spinner, the account typed, Verify. */
    private static AddBeneficiaryRegistration openAdd(ActivityController<ScrollableTabsActivity> tabs, int bank, String account) throws Exception {
        tabs.get().findViewById(R.id.btnAddBeneficiary).performClick();
        AddBeneficiaryRegistration add = follow(tabs.get(), AddBeneficiaryRegistration.class);
        Spinner banks = add.findViewById(R.id.bank_name);
        // The bank list comes from a request, so this waits until it is bound.
        waitFor(() -> banks.getAdapter() != null);
        // performClick opens the spinner's dialog, and clicking its item selects the bank.
        banks.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(bank);
        // Idling lets the selection listener run, filling in the IFSC before the account is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) add.findViewById(R.id.input_beneficiary_account)).setText(account);
        // The Verify tap opens the terms dialog that acceptTerms confirms.
        add.findViewById(R.id.ifsc_verifie).performClick();
        return add;
    }

    /** OK on the terms dialog (ifsc_verified_alert). */
    private static void acceptTerms() throws Exception {
        // Waits until the newest dialog is the terms dialog, the one with btnOk.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    }

    // ListAdapter, with no screen yet, builds delete, text and verify/transfer rows; its delete opens the OTP screen.
    @Test
    public void listAdapterRowsAndDelete() throws Exception {
        loggedIn();
        // A bare Activity hosts the adapter, with no DMR screen involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter's actions take the remitter and beneficiary ids from the static
        // AppController.dataObj, so it is filled by hand first.
        AppController.dataObj = new Data();
        AppController.dataObj.setRemitter(new Remitter());
        AppController.dataObj.getRemitter().setId("101");
        Map<String, List<String>> children = new LinkedHashMap<>();
        for (String[] b : new String[][]{{"201", "Suresh Patel", "Verified"}, {"202", "Meena Iyer", "Verify"}}) {
            AppController.dataObj.getBeneficiary().add(new Beneficiary());
            // children.size() is the index of the beneficiary just added, which keeps ids aligned
            // with group order: 0 gets 201 and 1 gets 202.
            AppController.dataObj.getBeneficiary().get(children.size()).setId(b[0]);
            // The third child text picks the last row: "Verified" yields a Transfer row and
            // "Verify" a Verify row, as asserted below.
            children.put(b[1], Arrays.asList("Name: " + b[1], "Bank Name: Any", b[2]));
        }
        ExpandableListView list = new ExpandableListView(activity);
        ListAdapter adapter = new ListAdapter(activity, Arrays.asList("Suresh Patel", "Meena Iyer"), children, list);

        // Child 2 is the last of three, so it gets the verify or transfer layout; a null
        // convertView forces a new view.
        View verify = adapter.getChildView(1, 2, true, null, list);
        assertEquals("Verify\n", texts(verify));
        View transfer = adapter.getChildView(0, 2, true, null, list);
        assertEquals("Transfer\n", texts(transfer));
        assertEquals("Bank Name: Any\n", texts(adapter.getChildView(0, 1, false, null, list)));
        verify.findViewById(R.id.btnVerify).performClick(); // each row acts for its own group, whichever was bound last
        assertEquals(".Activitys.RegistrationVerify BeneficiaryId=202", extras(shadowOf(activity).getNextStartedActivity(), "BeneficiaryId"));
        // The range check fires before any request is sent.
        openTransfer(transfer, "99999999999", "4321").findViewById(R.id.btnTransfer).performClick();
        assertEquals("Enter Amount Range between Rs 10 to Rs 5000", ShadowToast.getTextOfLatestToast());
        View delete = adapter.getChildView(0, 0, false, null, list);
        assertEquals("Name: Suresh Patel\nDelete\n", texts(delete));
        // Binding a group 1 row afterwards checks that the earlier delete row still acts for group
        // 0.
        adapter.getChildView(1, 0, false, null, list);
        delete.findViewById(R.id.addbutton).performClick();
        yes();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // 201 and 101 come from the hand-filled dataObj.
        assertEquals(".Activitys.BeneficiaryDeleteVerify BeneficiaryId=201 RemitterId=101",
                extras(shadowOf(activity).getNextStartedActivity(), "BeneficiaryId", "RemitterId"));
    }
}
