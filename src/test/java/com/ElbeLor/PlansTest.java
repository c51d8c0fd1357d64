/*
 * Robolectric tests for the plan browser screen, its tabs and the row adapter, plus a dispute-list
 * adapter and the progress dialog helper. search marks the user as logged in, builds
 * BrowsePlansActivity, fills the search dialog the screen shows on opening and taps Fetch Plans.
 * The tests then wait for the pager's adapter or a snackbar. firstRow lays out a RecyclerView at a
 * fixed size so that its first row exists as a child view. The last test uses a bare Activity as
 * the context for one bound adapter row and one dialog.
 */
package com.ElbeLor;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.ElbeLor.Activitys.BrowsePlansActivity;
import com.ElbeLor.Adapter.RaiseDisputeSummaryAdapter;
import com.ElbeLor.Adapter.ViewPagerAdapter;
import com.ElbeLor.Dialogs.DialogUtils;
import com.ElbeLor.Models.RaiseDisputeSummaryList;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

/** BrowsePlansActivity, FullTalktime and TariffPlanAdapter; RaiseDisputeSummaryAdapter and DialogUtils. */
public class PlansTest extends AppTest {

    /** Opens the screen, fills its search dialog (browse_plans_alert), taps Fetch Plans. */
    private static BrowsePlansActivity search(String mobile, int operator, int circle) {
        // The logged-in state is set before the activity is built, so setup() already sees it.
        loggedIn();
        BrowsePlansActivity plans = Robolectric.buildActivity(BrowsePlansActivity.class).setup().get();
        // The search dialog is shown during setup(), so it is the latest alert dialog at this
        // point.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input_plan_mobile)).setText(mobile);
        ((MaterialSpinner) dialog.findViewById(R.id.plan_operator)).setSelectedIndex(operator);
        ((MaterialSpinner) dialog.findViewById(R.id.plan_circle)).setSelectedIndex(circle);
        dialog.findViewById(R.id.btn_fetch_plans).performClick();
        return plans;
    }

    /**
     * A RecyclerView attaches row views only during layout. An exact 480×2000 measure and layout
     * attaches the rows that fit, and getChildAt(0) is then the first one, or null if the adapter
     * is empty.
     */
    private static View firstRow(RecyclerView list) {
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(2000, EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(0);
    }

    // Airtel / Delhi -> a tab per recharge type with only its plans; a tapped plan's amount is the result.
    @Test
    public void plansByTypeAndChosenAmount() throws Exception {
        BrowsePlansActivity plans = search("9876500001", 0, 0);
        ViewPager pager = plans.findViewById(R.id.viewpager);
        // The pager's adapter is set only when the plans reply has been handled.
        waitFor(() -> pager.getAdapter() != null);
        ViewPagerAdapter tabs = (ViewPagerAdapter) pager.getAdapter();
        String shown = "";
        RecyclerView[] lists = new RecyclerView[tabs.getCount()];
        for (int i = 0; i < lists.length; i++) {
            // Switching without smooth scroll and idling the looper lets page i's fragment create
            // its view before getView() is called.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            lists[i] = tabs.getItem(i).getView().findViewById(R.id.recharge_history_list);
            // Each tab adds "title count firstLine;". For example, TOPUP with one plan whose row
            // begins "₹ 10" adds "TOPUP 1 ₹ 10;". split("\n")[0] keeps only the row's first text.
            shown += tabs.getPageTitle(i) + " " + lists[i].getAdapter().getItemCount() + " " + texts(firstRow(lists[i])).split("\n")[0] + ";";
        }
        assertEquals("TOPUP 1 \u20B9 10;FULLTT 1 \u20B9 100;DATA 1 \u20B9 199;", shown);
        // Back on TOPUP, its rebuilt view lists its one plan once.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView topup = tabs.getItem(0).getView().findViewById(R.id.recharge_history_list);
        // The view for page 0 is a new object, which shows it was rebuilt. A count of 1 shows the
        // rebuild did not add the plans a second time.
        assertTrue(topup != lists[0]);
        assertEquals(1, topup.getAdapter().getItemCount());

        // lists[1] is the FULLTT tab, so tapping its first row chooses the ₹ 100 plan. The screen
        // reports the amount as a String extra and then finishes.
        firstRow(lists[1]).performClick();
        assertEquals("Selected Plan : \u20B9 100", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(plans).getResultCode());
        assertEquals("100", shadowOf(plans).getResultIntent().getStringExtra("Amount"));
        assertTrue(plans.isFinishing());
    }

    // The dialog's mobile check; an operator/circle without plans (Jio / Mumbai) shows the error.
    @Test
    public void searchChecksAndNoPlans() throws Exception {
        BrowsePlansActivity plans = search("", 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText mobile = dialog.findViewById(R.id.input_plan_mobile);
        // String.valueOf is used so that a null error gives "null" and fails the comparison
        // instead of throwing.
        assertEquals("Enter a Valid Mobile number", String.valueOf(mobile.getError()));
        assertTrue(dialog.isShowing());

        // The dialog stayed open after the failed check, so the same dialog is reused with a valid
        // number.
        mobile.setText("9876500002");
        dialog.findViewById(R.id.btn_fetch_plans).performClick();
        waitFor(() -> snackbar(plans) != null);
        assertEquals("No Plan Found", snackbar(plans));
        // The pager has no child views, so no tabs were built for the empty result.
        assertEquals(0, ((ViewPager) plans.findViewById(R.id.viewpager)).getChildCount());
    }

    // RaiseDisputeSummaryAdapter binds a row; DialogUtils.progressDialog: non-cancelable, with the message.
    @Test
    public void disputeRowAndProgressDialog() {
        // A bare Activity is enough to serve as the context for the adapter row and for the
        // dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RaiseDisputeSummaryList dispute = new RaiseDisputeSummaryList();
        dispute.setTransID("W10011");
        dispute.setDateTime("01/01/2024 10:00:00");
        dispute.setDisputeRemark("Recharge not received");
        dispute.setMessage("Under review");
        dispute.setDisputeStatus("Open");
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        RaiseDisputeSummaryAdapter adapter = new RaiseDisputeSummaryAdapter(Collections.singletonList(dispute), list);
        // Creating and binding the holder directly reads one row without measuring or laying out
        // the list.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        // The row shows the five fields in the order they were set, each followed by a newline.
        assertEquals("W10011\n01/01/2024 10:00:00\nRecharge not received\nUnder review\nOpen\n", texts(row.itemView));

        ProgressDialog progress = DialogUtils.progressDialog(activity, "Loading plans");
        progress.show();
        // The helper returns the dialog without showing it. After show() it is the latest dialog
        // and is showing.
        assertTrue(ShadowDialog.getLatestDialog() == progress && progress.isShowing());
        assertFalse(shadowOf(progress).isCancelable());
        assertTrue(texts(progress.getWindow().getDecorView()).contains("Loading plans"));
    }
}
