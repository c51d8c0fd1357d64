/*
 * Robolectric tests for the money-transfer flow: the DMRLogin lookup screen, RemitterRegistration,
 * and ScrollableTabsActivity with its three tabs. Each test calls loggedIn(), builds a screen,
 * acts on its views, and waits for a started activity, a toast or a snackbar before asserting. A
 * successful lookup leaves the remitter and beneficiaries in AppController.dataObj, where the
 * tests read them back. tabsFor reaches the tabs through a real lookup. search and pickDate choose
 * a date range through the date picker dialog, and row binds one list row by position.
 */
package com.ElbeLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ElbeLor.Activitys.DMRLogin;
import com.ElbeLor.Activitys.RemitterRegistration;
import com.ElbeLor.Activitys.ScrollableTabsActivity;
import com.ElbeLor.Controller.AppController;
import com.ElbeLor.Fragments.DMRTransactionSummarryFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Calendar;

import apiserver.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class RemitterTest extends AppTest {

    // Terms, surcharge table, mobile check, unknown remitter -> registration, known -> tabs, contact picker.
    @Test
    public void moneyTransferEntry() throws Exception {
        loggedIn();
        DMRLogin activity = Robolectric.buildActivity(DMRLogin.class).setup().get();
        RecyclerView table = activity.findViewById(R.id.surcharge_list);
        // The surcharge table is filled from a reply, so the terms and the table are read only
        // once its adapter is set.
        waitFor(() -> table.getAdapter() != null);
        // The terms are read from the last loadData call on the WebView.
        String terms = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadData().data;
        assertTrue(terms.contains("Money can be sent only to verified beneficiaries.<br/>"));
        assertTrue(terms.contains("A remitter can send up to Rs 25000 in a month.<br/>"));
        // A header row is followed by two surcharge rows of five cells each.
        assertEquals("S.No.\nFlat\nStart Value\nEnd Value\nSurcharge\n1\nYes\n10\n1000\n10\n2\nNo\n1001\n5000\n1\n", texts(table));

        EditText mobile = activity.findViewById(R.id.input_remitter_mobile);
        View submit = activity.findViewById(R.id.btn_submit);
        // An empty field fails the mobile check locally and sends nothing.
        submit.performClick();
        assertEquals("Enter a Valid Mobile Number", String.valueOf(mobile.getError()));

        mobile.setText("9000000009");
        submit.performClick();
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity on the
        // next line still returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemitterRegistration.class.getName(), register.getComponent().getClassName());
        // An unknown number opens registration with the number passed on as MobileNo.
        assertEquals("9000000009", register.getStringExtra("MobileNo"));

        mobile.setText("9123456780");
        submit.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("Remitter Found", ShadowToast.getTextOfLatestToast());
        // A found remitter is stored in AppController.dataObj before the tabs are opened.
        assertEquals("101", AppController.dataObj.getRemitter().getId());
        assertEquals(2, AppController.dataObj.getBeneficiary().size());
        follow(activity, ScrollableTabsActivity.class);
        mobile.setText("9123456780"); // a second lookup lists the remitter's beneficiaries once
        submit.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The count is still 2 after the second lookup, so the lookup replaces the beneficiary
        // list instead of appending to it.
        assertEquals(2, AppController.dataObj.getBeneficiary().size());

        // An ACTION_UP two pixels inside the field's right edge, halfway down, starts a contact
        // pick for a result.
        mobile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, mobile.getWidth() - 2, mobile.getHeight() / 2f, 0));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
    }

    // Mobile, name and 6-digit pincode checks, an existing remitter refused, a new one registered and the tabs opened.
    @Test
    public void remitterRegistration() throws Exception {
        loggedIn();
        RemitterRegistration activity = Robolectric.buildActivity(RemitterRegistration.class,
                new Intent().putExtra("MobileNo", "9000000009")).setup().get();
        EditText mobile = activity.findViewById(R.id.input_mobile_number), name = activity.findViewById(R.id.input_name);
        EditText pincode = activity.findViewById(R.id.input_pincode);
        View submit = activity.findViewById(R.id.btn_submit);
        // The field is prefilled from the MobileNo extra the activity was started with.
        assertEquals("9000000009", mobile.getText().toString());
        // Each submit stops at the first field that fails, in the order mobile, name, pincode.
        // Every step fixes one field and exposes the next error.
        mobile.setText("98abc");
        submit.performClick();
        assertEquals("Enter a Valid Mobile Number", String.valueOf(mobile.getError()));
        mobile.setText("9123456781");
        submit.performClick();
        assertEquals("Enter Full Name", String.valueOf(name.getError()));
        name.setText("Rohit Das");
        // A five-digit pincode is refused. Only six digits pass.
        pincode.setText("70001");
        submit.performClick();
        assertEquals("Enter 6 Digit Pincode", String.valueOf(pincode.getError()));
        pincode.setText("700012");
        submit.performClick();
        waitFor(() -> snackbar(activity) != null);
        // This number already has a remitter, so the server's refusal is shown as a snackbar and
        // no screen opens.
        assertEquals("Remitter Already Registered", snackbar(activity));

        // A new number completes registration, which ends with the same lookup toast and tabs as
        // an existing remitter.
        mobile.setText("9000000009");
        submit.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("Remitter Found", ShadowToast.getTextOfLatestToast());
        assertEquals("Rohit Das", AppController.dataObj.getRemitter().getName());
        follow(activity, ScrollableTabsActivity.class);
        // The DMR endpoint is queried directly with the logged-in user's credentials. This
        // confirms the server stored the registered pincode, not just that the screen accepted it.
        JSONObject found = new JSONObject(call(AppController.DMR_Url, new JSONObject().put("MethodName", "RemitterDetails")
                .put("UserID", "9876543210").put("Password", "1234").put("Mobile", "9000000009").toString()));
        assertEquals("TXN", found.getString("statuscode"));
        assertEquals("700012", found.getJSONObject("data").getJSONObject("remitter").getString("pincode"));
    }

    // The remitter tab's details, the balance in the menu, the tab titles and the toolbar title on tab click.
    @Test
    public void remitterTabs() throws Exception {
        ScrollableTabsActivity tabs = tabsFor("9123456780");
        assertEquals("Name : Amit Kumar\n\nMobile : 9123456780\n\nAddress : 12 MG Road\n\nPincode : 110001\n\nCity : New Delhi\n\n"
                + "State : Delhi\n\nKycstatus : 1\n\nConsume Limit : 0\n\nRemaining Limit : 25000",
                tabs.<TextView>findViewById(R.id.remitterDetails).getText().toString());
        Menu menu = tabs.<Toolbar>findViewById(R.id.toolbar).getMenu();
        // Each poll moves the main looper on by one frame, because the balance item exists only
        // after the menu has been built.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // a frame, in which the menu is made
            return menu.findItem(R.id.action_balance) != null && "\u20B9 10000.00".equals(String.valueOf(menu.findItem(R.id.action_balance).getTitle()));
        });
        SmartTabLayout tabLayout = tabs.findViewById(R.id.tabs);
        assertEquals("Remitter\nBeneficiary\nTransaction\n", texts(tabLayout));
        TextView title = tabs.findViewById(R.id.toolbar_title);
        assertEquals("Remitter Detail", title.getText().toString());
        String[] titles = {"Remitter Detail", "Beneficiary List", "DMR Transaction"};
        // The order 1, 2, 0 makes every click change the title. Ending on 0 shows the first title
        // is set again by the click, not merely left from the start.
        for (int i : new int[]{1, 2, 0}) {
            tabLayout.getTabAt(i).performClick();
            assertEquals(titles[i], title.getText().toString());
        }

        // Leaving the tabs before their requests end: replies are dropped, and a failure still shows the notice.
        int replies = ShadowLog.getLogsForTag("response").size();
        synchronized (server) { // the stand-in handles requests under this lock, so it answers once the tabs are gone
            // The activity is created and destroyed in full while the lock is held, so its two
            // requests are still unanswered when it is gone.
            Robolectric.buildActivity(ScrollableTabsActivity.class).setup().pause().stop().destroy();
        }
        // The replies are counted by their log entries: the test waits for exactly two more after
        // the tabs are destroyed.
        waitFor(() -> ShadowLog.getLogsForTag("response").size() == replies + 2);
        server.stop();
        // After server.stop(), a socket bound to the same loopback port never accepts or answers.
        // The new tabs' requests therefore end in failure rather than a reply, and the failure
        // notice must still appear although the activity is gone.
        try (ServerSocket silent = new ServerSocket(ApiServer.configuredPort(), 50, InetAddress.getLoopbackAddress())) {
            Robolectric.buildActivity(ScrollableTabsActivity.class).setup().pause().stop().destroy();
        }
        waitFor(() -> "Server is busy Please try after some time".equals(ShadowToast.getTextOfLatestToast()));
    }

    // The third tab lists today's DMR transactions, then those of a chosen range; a range without any says so.
    @Test
    public void dmrTransactionSummary() throws Exception {
        ScrollableTabsActivity tabs = tabsFor("9123456780");
        tabs.<SmartTabLayout>findViewById(R.id.tabs).getTabAt(2).performClick();
        View page = null;
        // page stays null if no such fragment is attached, and the lookup below would then throw.
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DMRTransactionSummarryFragment) {
                page = fragment.getView();
            }
        }
        RecyclerView list = page.findViewById(R.id.recharge_history_list);
        waitFor(() -> list.getAdapter() != null);
        // Today's range holds two transactions: the first succeeded and the second failed and was
        // refunded.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Total Amount : \u20B9 1010.00\nNet Amount : \u20B9 1000.00\nSurcharge : \u20B9 10.00\n"
                + "DMR IMPS to Suresh Patel A/c 30001234567\nTransaction Successful, Ref D9001\nSuccess\n", row(list, 0));
        assertTrue(row(list, 1).endsWith("Bank timeout, amount refunded\nFailed\n"));

        // From five days ago to yesterday there is one transaction.
        search(tabs, page, 5, 1);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(row(list, 0).contains("Ref D8001"));
        // From twenty to ten days ago there are none, so the toast appears and the list is
        // emptied.
        search(tabs, page, 20, 10);
        waitFor(() -> "No Record Found".equals(ShadowToast.getTextOfLatestToast()));
        // One frame lets the emptied list lay out again, so no row views are left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("", texts(list));
    }

    /** The texts of the list's row as its adapter shows it. */
    private static String row(RecyclerView list, int position) {
        // View type 0 is assumed. Binding by position reads any row, whether or not layout has
        // attached it.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return texts(holder.itemView);
    }

    /**
     * The from date is set before the to date, then Done runs the search with both.
     */
    private static void search(Activity activity, View page, int fromDaysAgo, int toDaysAgo) {
        pickDate(activity, page.findViewById(R.id.from_date), fromDaysAgo);
        pickDate(activity, page.findViewById(R.id.to_date), toDaysAgo);
        page.findViewById(R.id.done).performClick();
    }

    /** Taps the date field, chooses the day in the picker it opens and presses OK. */
    private static void pickDate(Activity activity, View field, int daysAgo) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls across months and years. For example, five days back from 3 March in
        // a non-leap year is 26 February.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        field.performClick();
        // Idling lets the fragment transaction add the picker, so it can be found by its
        // "datepicker" tag.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("datepicker");
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // OK delivers the chosen date to the field's listener, and the idle below runs what
        // follows.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The remitter tabs as DMRLogin opens them after looking up the mobile. */
    private static ScrollableTabsActivity tabsFor(String mobile) throws Exception {
        loggedIn();
        DMRLogin login = Robolectric.buildActivity(DMRLogin.class).setup().get();
        login.<EditText>findViewById(R.id.input_remitter_mobile).setText(mobile);
        login.findViewById(R.id.btn_submit).performClick();
        // The lookup is asynchronous, so the test waits until it has started the next activity
        // before following it into the tabs screen.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login, ScrollableTabsActivity.class);
    }
}
