package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lormevio.utils.ApiUrls;
import com.lormevio.utils.DimenUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Runs the app's tests against the backend stand-in, started for each test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        // One server serves every test of the class, so bindings made by earlier tests are still
        // there for later ones.
        backend = BackendServer.start(ApiUrls.BASE);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Runs the main thread one task at a time until the condition holds, the clock running ten
     * times as fast as the real one while nothing is due.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Sixty seconds of real time, after which the "timed out" assertion fails the test.
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // When nothing is due, sleeping lets background threads post their replies. Moving the
            // paused clock 50 ms makes delayed tasks due. 5 ms real per 50 ms virtual is the
            // tenfold rate.
            if (looper.isIdle()) {
                Thread.sleep(5);
                ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            } else {
                // One task at a time, so the condition is checked after each task and the loop
                // stops at the first state where it holds.
                looper.runOneTask();
            }
        }
    }

    /** Signs in with a new access token, as the sign-in screen does, and returns it. */
    static String signIn() {
        // A new random token on each call keeps an account bound by one test from being found
        // under another test's token.
        String token = UUID.randomUUID().toString();
        DimenUtil.putString(RuntimeEnvironment.getApplication(), "accessToken", token);
        return token;
    }

    /** Binds the stand-in's 宁波 account to the token, as the add-account form does. */
    static void bindAccount(String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiUrls.URL_LOGIN).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("accessToken=" + token
                + "&city=330200&clogintype=1&idcard=330203198505052345&password=654321").getBytes(StandardCharsets.UTF_8));
        // Reading the whole reply makes the call wait until the backend has answered, so the
        // binding exists when this returns.
        connection.getInputStream().readAllBytes();
    }

    /** Taps the view and returns the screen that it started. */
    static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Null when the tap started no screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertOpens(Class<?> screen, Intent intent) {
        // A null intent, or one with no component, fails with a NullPointerException rather than
        // this assertion.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
