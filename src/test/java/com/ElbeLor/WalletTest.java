/*
 * Robolectric tests of member registration, transaction history and the wallet menu, each run with
 * a logged-in user. Helpers operate the third-party widgets the way a tap would: choose opens a
 * MaterialSpinner and clicks a row, and pickDate opens the date picker fragment, selects a day and
 * presses OK. After registering, the test sends a login request with call and reads the JSON
 * reply, so it checks the data the server stored as well as the screen.
 */
package com.ElbeLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ElbeLor.Activitys.DMRLogin;
import com.ElbeLor.Activitys.MemberRegistration;
import com.ElbeLor.Activitys.TransactionHistory;
import com.ElbeLor.Activitys.WalletActivity;
import com.ElbeLor.Controller.AppController;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends AppTest {

    // Member types and packages loaded, field checks stop the form, a valid form creates a member who can log in.
    @Test
    public void memberRegistration() throws Exception {
        loggedIn();
        MemberRegistration activity = Robolectric.buildActivity(MemberRegistration.class).setup().get();
        MaterialSpinner type = activity.findViewById(R.id.member_name), pack = activity.findViewById(R.id.package_name);
        // The two spinners are filled from separate replies, so the test waits until both have
        // items.
        waitFor(() -> type.getItems() != null && pack.getItems() != null);
        // The first entry of each list is the prompt row, followed by the values from the reply.
        assertEquals(Arrays.asList("Select Member Type", "Distributor", "Retailer"), type.getItems());
        assertEquals(Arrays.asList("Select Package", "Standard", "Premium"), pack.getItems());
        choose(type, "Retailer");
        choose(pack, "Premium");

        // Each field starts invalid: a 5-digit mobile number, an email with no domain, and a
        // confirmation that differs from the password.
        EditText mobile = set(activity, R.id.input_mobile_number, "98765"), email = set(activity, R.id.input_emailId, "neha@");
        EditText confirm = set(activity, R.id.input_confirm_pass, "pw2");
        set(activity, R.id.input_first_name, "Neha");
        set(activity, R.id.input_last_name, "Gupta");
        set(activity, R.id.input_pass, "pw1");
        set(activity, R.id.input_trans_pass, "9999");
        // The checks follow field order: each assertRefused after the first comes only once the
        // field checked before it has been fixed, so exactly one error is expected on each press.
        assertRefused(activity, mobile, "Enter Valid Mobile Number");
        mobile.setText("9876512345");
        assertRefused(activity, email, "Enter Valid Email");
        email.setText("neha@example.com");
        assertRefused(activity, confirm, "Password and Confirm Password can't be match");

        confirm.setText("pw1");
        activity.findViewById(R.id.signup).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The ID 5001 depends on the server's state: the server numbers new records from 5000 and
        // adds one before each use, so this holds only if nothing else was created earlier on that
        // state.
        assertEquals("Member Registered Successfully, Member ID 5001", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Logs in with the new member's number and password; Status "0" means success, and
        // PackageID shows that the package chosen in the spinner was sent.
        JSONObject login = new JSONArray(call(AppController.domainName, new JSONObject().put("MethodName", "GetLoginDetails")
                .put("UserID", "9876512345").put("Password", "pw1").put("ResellerID", "1").toString())).getJSONObject(0);
        assertEquals("0", login.getString("Status"));
        assertEquals("Neha", login.getString("FirstName"));
        assertEquals("2", login.getString("PackageID"));
    }

    // Today's rows at start, dates from the pickers, at most 30 days, the next page on scrolling to the end.
    @Test
    public void transactionHistory() throws Exception {
        loggedIn();
        TransactionHistory activity = Robolectric.buildActivity(TransactionHistory.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recharge_history_list);
        waitFor(() -> list.getAdapter() != null);
        // At start the list holds today's three rows, and the first row's text begins with its
        // transaction ID.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(texts(list).startsWith("W10012\n"));
        activity.findViewById(R.id.done).performClick(); // no dates picked: refused, the rows stay
        assertEquals("Please Select From Date", snackbar(activity));
        assertEquals(3, list.getAdapter().getItemCount());

        EditText from = activity.findViewById(R.id.from_date), to = activity.findViewById(R.id.to_date);
        // A range of 31 days is refused. pickDate's return value must equal the field's text,
        // which shows the field is written as d/M/yyyy.
        pickDate(activity, from, 31);
        assertEquals(pickDate(activity, to, 0), to.getText().toString());
        activity.findViewById(R.id.done).performClick();
        assertEquals("Please Select Date difference 30 days ", snackbar(activity));

        // Moving the start to 30 days ago is within the limit, so pressing done loads rows.
        assertEquals(pickDate(activity, from, 30), from.getText().toString());
        activity.findViewById(R.id.done).performClick();
        // The server sends pages of 10 rows. Scrolling to the end asks for the next page, which
        // adds the last 2 rows of the range, for 12 in all.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.scrollBy(0, 100000);
        // A further scroll finds no more pages; after idling, the oldest row, W10001, is in the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(list).contains("W10001\n"));
    }

    // The wallet menu's two rows with their icons open the history and the money-transfer entry.
    @Test
    public void walletMenu() {
        loggedIn();
        WalletActivity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.wallet_list);
        assertEquals("Transaction History\nMoney Transfer\n", texts(list));
        // Compares the resource id each row's drawable was created from, using the Robolectric
        // shadow.
        assertEquals(R.drawable.ic_transaction_history, icon(list, 0));
        assertEquals(R.drawable.ic_money_transfer, icon(list, 1));
        // getChildAt works because setup() has already laid out the list's rows.
        list.getChildAt(0).performClick();
        follow(activity, TransactionHistory.class);
        list.getChildAt(1).performClick();
        follow(activity, DMRLogin.class);
    }

    private static int icon(RecyclerView list, int row) {
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.img_icon)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the spinner's drop-down and taps the row with that text. */
    private static void choose(MaterialSpinner spinner, String item) {
        // expand opens the drop-down. Every row whose text matches is clicked, and the final
        // assert fails if the item is missing, because the spinner's text then does not change to
        // it.
        spinner.expand();
        ListView rows = spinner.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // String.valueOf compares the adapter item as text, whatever its type.
            if (item.equals(String.valueOf(rows.getAdapter().getItem(i)))) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, rows.getItemIdAtPosition(i));
            }
        }
        assertEquals(item, spinner.getText().toString());
    }

    /**
     * Returns the field so the caller can correct it later.
     */
    private static EditText set(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        return field;
    }

    /** Register shows the error on the field and sends nothing (no progress dialog). */
    private static void assertRefused(Activity activity, EditText field, String error) {
        // A refused form must set the error on the field, open no progress dialog and show no
        // toast; a progress dialog or a toast would mean a request was sent.
        activity.findViewById(R.id.signup).performClick();
        assertEquals(error, String.valueOf(field.getError()));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress != null && progress.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Taps the date field, chooses the day in the picker it opens and presses OK; returns the date as d/M/yyyy. */
    private static String pickDate(Activity activity, EditText field, int daysAgo) {
        // Counting back with Calendar.add moves the month and year when needed, so 30 or 31 days
        // ago can fall in the previous month or year.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is looked up by its fragment tag in the platform FragmentManager after the
        // looper has run the click.
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("datepicker");
        // Calendar.MONTH is zero-based and is passed to the picker as it is.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The month gets 1 added, and single digits are not padded, so month index 0 is written as
        // 1 and day 5 as 5.
        return day.get(Calendar.DAY_OF_MONTH) + "/" + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.YEAR);
    }
}
