package com.ElbeLor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ElbeLor.Utils.PrefManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app under Robolectric against a fresh API stand-in on the port the app's setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Another test run on this machine may hold the port for a while.
        for (int i = 0; server == null; i++) {
            try {
                server = ApiServer.start(ApiServer.configuredPort());
            } catch (java.io.UncheckedIOException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets Volley and the main looper run until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Logs the seed's first user in, as LoginActivity stores it. */
    protected static void loggedIn() {
        new PrefManager(RuntimeEnvironment.getApplication()).createUserDetails("Amit", "9876543210", "1", "101",
                "amit@example.com", "Shah", "Pune", "9876543210", "1234", "01/01/1990", "10.0.0.2", null);
    }

    /** Starts the activity that from started, and waits for its first replies. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The text of the snackbar the activity shows, or null. */
    protected static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Sends a request to the stand-in as the app does, e.g. call(AppController.DMR_Url, json). */
    protected static String call(String url, String requestJson) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("Request=" + URLEncoder.encode(requestJson, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Every text shown under the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                if (textView.getText().length() > 0) {
                    out.append(textView.getText()).append('\n');
                } else if (textView.getHint() != null) {
                    out.append('[').append(textView.getHint()).append("]\n");
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    out.append(texts(group.getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    protected static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
