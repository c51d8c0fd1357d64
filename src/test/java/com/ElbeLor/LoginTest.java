/*
 * Robolectric tests drive the login screen and the home screen it leads to, checking the toasts,
 * snackbars, dialogs, stored preferences and started activities. openLogin builds a fresh
 * LoginActivity before every test and keeps its two input fields in the shared fields. The logIn
 * and forgot helpers fill inputs and click a button, so each assertion reads the state left by the
 * click just before it. Replies arrive asynchronously and are awaited with waitFor before anything
 * that depends on them is read. The home tests call loggedIn() first and build MainActivity on top
 * of the login screen built by openLogin.
 */
package com.ElbeLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ElbeLor.Activitys.BrowsePlansActivity;
import com.ElbeLor.Activitys.ContactUs;
import com.ElbeLor.Activitys.LoginActivity;
import com.ElbeLor.Activitys.MainActivity;
import com.ElbeLor.Activitys.MemberRegistration;
import com.ElbeLor.Activitys.WalletActivity;
import com.ElbeLor.Utils.PrefManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private LoginActivity login;
    private EditText mobile, password;

    @Before
    public void openLogin() {
        // The permission is granted before the activity is built, so everything setup() runs
        // already holds READ_PHONE_STATE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // setup() runs the activity through create, start and resume, so findViewById below finds
        // inflated views.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        mobile = login.findViewById(R.id.input_username);
        password = login.findViewById(R.id.input_pass);
    }

    /**
     * The errors are cleared before the click, so any error read afterwards was set by this click
     * and not left over from an earlier call that happened to carry the same message.
     */
    private void logIn(String user, String pass) {
        mobile.setText(user);
        password.setText(pass);
        mobile.setError(null); // as typing clears them
        password.setError(null);
        login.findViewById(R.id.login).performClick();
    }

    // The right password logs in, stores the user and opens Main.
    @Test
    public void logsIn() throws Exception {
        logIn("9876543210", "1234");
        // The success toast is the sign that the reply has been handled, so the preferences are
        // read only after it appears.
        waitFor(() -> "Login Successfully".equals(ShadowToast.getTextOfLatestToast()));
        PrefManager prefs = new PrefManager(login);
        assertTrue(prefs.isLoggedIn());
        assertEquals("9876543210", prefs.getUserDetails().get("userId"));
        assertEquals("1001", prefs.getUserDetails().get("memberId"));
        String ip = null; // the first IPv4 address that is not loopback, in dotted form
        // Only the first match is kept, in the order NetworkInterface lists interfaces and
        // addresses. If the host has no non-loopback IPv4 address, ip stays null and the stored
        // value must also be null for the assertion to pass.
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InetAddress address : Collections.list(nic.getInetAddresses()))
                if (ip == null && !address.isLoopbackAddress() && address instanceof Inet4Address) ip = address.getHostAddress();
        assertEquals(ip, prefs.getUserDetails().get("ipAddress"));
        follow(login, MainActivity.class);
        // Besides opening MainActivity, a successful login finishes the login screen.
        assertTrue(login.isFinishing());
    }

    // Field checks send nothing; a wrong password shows the server's error; Back asks before exit.
    @Test
    public void loginChecksAndExit() throws Exception {
        logIn("", "");
        assertEquals("Register Mobile can't be blank", mobile.getError().toString());
        // Non-digit input gets the same message as an empty field, so both cases fail the same
        // check.
        logIn("98765abc", "1234");
        assertEquals("Register Mobile can't be blank", mobile.getError().toString());
        logIn("9876543210", "");
        assertEquals("Password can't be blank", password.getError().toString());
        assertNull(ShadowDialog.getLatestDialog()); // no "Please wait", no request

        // A well-formed number with the wrong password passes the field checks, so this call
        // reaches the server.
        logIn("9876543210", "9999");
        waitFor(() -> "Invalid UserID or Password".equals(snackbar(login)));
        assertFalse(new PrefManager(login).isLoggedIn());
        // The error leaves the user on the login screen: nothing is stored and no activity is
        // started.
        assertNull(shadowOf(login).getNextStartedActivity());

        login.onBackPressed();
        SweetAlertDialog exit = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", ((TextView) exit.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        // Cancel dismisses the confirmation and leaves the activity running.
        exit.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertFalse(login.isFinishing());
        login.onBackPressed();
        // The second Back press shows a new dialog, which getLatestDialog returns, and Confirm on
        // it finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(login.isFinishing());
    }

    /**
     * Returns the forgot-password dialog after Send is pressed, so callers can check its field
     * error and whether it is still showing.
     */
    private AlertDialog forgot(String number) {
        login.findViewById(R.id.forgot_pass).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.alert_mobile)).setText(number);
        dialog.findViewById(R.id.btn_send).performClick();
        return dialog;
    }

    // Forgot password checks the mobile and shows the server's message or error.
    @Test
    public void forgotPassword() throws Exception {
        // The invalid number fails validation locally, so the dialog stays open with the error on
        // its field.
        AlertDialog dialog = forgot("abc");
        assertEquals("Enter a Valid Mobile number",
                ((EditText) dialog.findViewById(R.id.alert_mobile)).getError().toString());
        assertTrue(dialog.isShowing());
        // It is dismissed so it is not left open when the next forgot call opens a new dialog.
        dialog.dismiss();

        // A valid number closes the dialog at once, before the reply arrives.
        assertFalse(forgot("9876543210").isShowing());
        waitFor(() -> "Password sent to your registered mobile".equals(snackbar(login)));
        // The main looper clock moves on five seconds, so work delayed by the first reply runs
        // before the second request is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        forgot("9000000009");
        waitFor(() -> "Mobile Number Not Registered".equals(snackbar(login)));
    }

    // Home opens each of its screens.
    @Test
    public void homeButtons() {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The two arrays are parallel: the button at index i must start the screen at index i. The
        // loop is bounded by buttons.length, so a shorter screens array would throw.
        int[] buttons = {R.id.btn_wallet, R.id.btn_member_registration, R.id.btn_contact_us, R.id.btn_browse_plans};
        Class<?>[] screens = {WalletActivity.class, MemberRegistration.class, ContactUs.class, BrowsePlansActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the intent it returns, so each pass reads only the
            // activity started by its own click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // Contact us, from home, shows the company details.
    @Test
    public void contactUs() throws Exception {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_contact_us).performClick();
        ContactUs contact = follow(main, ContactUs.class);
        // The screen is filled from a reply, so the test waits for the details to appear before
        // checking them all.
        waitFor(() -> screen(contact).contains("Demo Recharge Services"));
        String shown = screen(contact);
        for (String detail : new String[]{"9800000000", "support@demo-recharge.example", "011-23456789",
                "www.demo-recharge.example", "4th Floor, Sector 18, Noida, Uttar Pradesh 201301"}) {
            assertTrue(detail, shown.contains(detail));
        }
        // No logged message may contain the quoted key "Password", so request bodies carrying the
        // password must not be logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("\"Password\""));
    }
}
