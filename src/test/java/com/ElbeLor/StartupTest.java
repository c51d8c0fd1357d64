package com.ElbeLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ElbeLor.Activitys.LoginActivity;
import com.ElbeLor.Activitys.MainActivity;
import com.ElbeLor.Activitys.MemberRegistration;
import com.ElbeLor.Activitys.RemitterRegistration;
import com.ElbeLor.Activitys.SplashScreen;
import com.ElbeLor.Controller.AppController;
import com.ElbeLor.OfflineRecharge.OfflineModeActivity;
import com.ElbeLor.Utils.PrefManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartupTest extends AppTest {

    /**
     * Compared exactly, "!" and spacing included, with the snackbar text the screens show when
     * there is no network.
     */
    private static final String NOTICE = "Device Not ! Connected to Internet";
    private ConnectivityManager connectivity;
    /**
     * The network info as it was before any test changed it; offlineScreenRetry and
     * connectivityNotice set it back to mark the device online again.
     */
    private NetworkInfo online;

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read here, before a test replaces the active network with null, so the original value
        // can be restored.
        online = connectivity.getActiveNetworkInfo();
    }

    private SplashScreen splashShown() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The reply stores the company details and then shows the copyright.
        waitFor(() -> ((TextView) splash.findViewById(R.id.copy_right)).getText().length() > 0);
        return splash;
    }

    // Company details stored, copyright shown, Login after 3 s, or Main when logged in.
    @Test
    public void startUp() throws Exception {
        SplashScreen splash = splashShown();
        assertEquals("http://localhost:18085/logo.png", new PrefManager(splash).getKeyComLogo());
        assertEquals("© 2024 Demo Recharge Services. All rights reserved.",
                ((TextView) splash.findViewById(R.id.copy_right)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        follow(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());

        // Second half: with a logged-in user, a fresh splash waits the same 3 s and opens
        // MainActivity instead of Login.
        loggedIn();
        splash = splashShown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        follow(splash, MainActivity.class);
    }

    // An error Status shows its "Error Description" and the splash stays.
    @Test
    public void errorStatusShowsItsText() throws Exception {
        // A one-element array with Status "1" and the text under the key "Error Description",
        // space included, which is the error shape the splash reads.
        byte[] reply = "[{\"Status\":\"1\",\"Error Description\":\"Reseller Blocked\"}]".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, which is read back when the domain is built.
        HttpServer errors = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        errors.createContext("/", ex -> {
            // The request body is read in full before the reply is sent.
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        errors.start();
        // domainName is a static field shared by every test in the JVM, so it is saved and
        // restored in finally; otherwise later tests would send their requests to this server
        // after it has stopped.
        String domain = AppController.domainName;
        AppController.domainName = "http://localhost:" + errors.getAddress().getPort() + "/api/main";
        try {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            waitFor(() -> "Reseller Blocked".equals(snackbar(splash)));
            // Four seconds is past the 3 s route delay, so no started activity and a splash that
            // is not finishing show that an error reply stops the route.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertFalse(splash.isFinishing());
        } finally {
            AppController.domainName = domain;
            errors.stop(0);
        }
    }

    // Offline, with the API unreachable, the splash keeps the notice and its RETRY opens the offline screen.
    @Test
    public void offlineRetryOpensOfflineScreen() throws Exception {
        // Collects the tags of finished Volley requests, so the test can wait for the "logo"
        // request to end even when it fails and shows no text.
        List<String> done = Collections.synchronizedList(new ArrayList<>());
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(r -> done.add((String) r.getTag()));
        // With the API stopped and no active network, the logo request fails and the splash is
        // left with the notice.
        server.stop();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor(() -> done.contains("logo"));
        assertEquals(NOTICE, snackbar(splash));
        // The snackbar's RETRY button is found by the design library's id through the window's
        // decor view.
        splash.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        follow(splash, OfflineModeActivity.class);
    }

    // A newer version shows the update dialog, which the 3 s route leaves in place; "update later"
    // goes on to Login, once, before or after that route; equal versions: no dialog.
    @Test
    public void updatePrompt() throws Exception {
        List<String> done = Collections.synchronizedList(new ArrayList<>());
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(r -> done.add((String) r.getTag()));
        // Version 2.0 makes the splash show the update dialog; the final run with 1.0 shows none.
        server.setLatestVersion("2.0");
        // On the first pass the 3 s route time passes before "update later" is tapped; on the
        // second no time passes, so the tap comes first. Both passes must end in exactly one start
        // of Login.
        for (Duration before : new Duration[] {Duration.ofSeconds(3), Duration.ZERO}) {
            done.clear();
            // Clears the dialog left by the previous pass, so getLatestDialog can only return this
            // splash's dialog.
            ShadowDialog.reset();
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // The version and logo replies arrive separately, so the test waits for both before
            // reading the dialog.
            waitFor(() -> done.contains("logo") && ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(texts(dialog.getWindow().getDecorView()).contains("A new version(v 2.0) of the app is available!"));
            shadowOf(Looper.getMainLooper()).idleFor(before);
            assertTrue(dialog.isShowing());
            // getNextStartedActivity consumes the intent it returns; null here means the route
            // timer opened nothing while the dialog was showing.
            assertNull(shadowOf(splash).getNextStartedActivity());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Three more seconds let the route delay run on the zero-wait pass too, so the null
            // check after follow proves Login was started only once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertFalse(dialog.isShowing());
            follow(splash, LoginActivity.class);
            assertNull(shadowOf(splash).getNextStartedActivity());
        }

        server.setLatestVersion("1.0");
        done.clear();
        ShadowDialog.reset();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Waits for both tags, so the absence of a dialog is not checked before the version reply
        // has come in.
        waitFor(() -> done.contains("appVersion") && done.contains("logo"));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    // Retry while offline shows the notice and stays; once connected it opens the splash.
    @Test
    public void offlineScreenRetry() throws Exception {
        shadowOf(connectivity).setActiveNetworkInfo(null);
        OfflineModeActivity offline = Robolectric.buildActivity(OfflineModeActivity.class).setup().get();
        // Five idle seconds with no tap still show no notice; the notice comes only from pressing
        // retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(snackbar(offline));
        offline.findViewById(R.id.btn_retry).performClick();
        assertEquals(NOTICE, snackbar(offline));
        assertNull(shadowOf(offline).getNextStartedActivity());
        assertFalse(offline.isFinishing());

        // Restores the saved network info, so the second retry sees a connection.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        offline.findViewById(R.id.btn_retry).performClick();
        follow(offline, SplashScreen.class);
        assertTrue(offline.isFinishing());
    }

    // The app's receiver tells the resumed screen when the connection is lost.
    @Test
    public void connectivityNotice() throws Exception {
        loggedIn();
        // Each screen is built while online, so it starts without a notice; then the network is
        // cleared and CONNECTIVITY_ACTION is broadcast, as the system does when the connection
        // changes.
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, MemberRegistration.class, RemitterRegistration.class)) {
            shadowOf(connectivity).setActiveNetworkInfo(online);
            Activity shown = Robolectric.buildActivity(screen).setup().get();
            assertNull(snackbar(shown));
            shadowOf(connectivity).setActiveNetworkInfo(null);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The screen's name is the assertion message, so a failure shows which of the three
            // screens missed the notice.
            assertEquals(screen.getSimpleName(), NOTICE, snackbar(shown));
        }
    }
}
