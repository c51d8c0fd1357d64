package com.ElbeLor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ElbeLor.Activitys.SplashScreen;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a user opens it: the API stand-in, then the launcher activity SplashScreen
 * with its permissions granted, following each screen it opens and printing what it shows.
 * Run with: mvn -B test -Dtest=StartApp
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
        for (int step = 0; activity != null && step < 5; step++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("=== " + activity.getClass().getSimpleName() + " ===\n" + screen(activity));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }
}
