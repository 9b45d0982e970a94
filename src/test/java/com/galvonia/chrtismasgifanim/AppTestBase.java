package com.galvonia.chrtismasgifanim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galvonia.chrtismasgifanim.network.JsonParser;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;

import stubserver.BackendServer;

/** Starts the backend replacement for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String SANTA = "9000000000", SANTA_PASSWORD = "north-pole", SANTA_CODE = "XMAS2026";
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(new File("stubs/backend-data.json"));
        AppConstants.baseUrl = "http://localhost:" + server.start(0) + "/";
        AdHelper.retryCount = 0;
        AdHelper.interstitialPending = false;
        AdHelper.bannerPending = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper and waits for background tasks until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    protected static JSONObject post(String path, String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return new JsonParser().request(AppConstants.baseUrl + path, "POST", params);
    }

    /** Registers a new user with the given referral code on the server, OTP verified. */
    protected String register(String name, String mobile, String code) throws Exception {
        post(AppConstants.registerPath, "user_name", name, "mobile_no", mobile, "password", "pw",
                "confirm_password", "pw", "referrer_code", code);
        JSONObject reply = post(AppConstants.registerVerifyPath, "mobile_no", mobile, "password", "pw",
                "otp", server.sentOtps.get(mobile));
        return new JSONObject(reply.getString("data")).getString("token");
    }

    /** Logs Santa in on the server and stores the session as OtpActivity does. */
    protected void signInAsSanta() throws Exception {
        post(AppConstants.registerPath, "mobile_no", SANTA, "password", SANTA_PASSWORD);
        JSONObject data = post(AppConstants.registerVerifyPath, "mobile_no", SANTA, "password", SANTA_PASSWORD,
                "otp", server.sentOtps.get(SANTA)).getJSONObject("data");
        AdHelper.savePreference(AppConstants.TOKEN_KEY, data.getString("token"), RuntimeEnvironment.getApplication());
        AdHelper.savePreference(AppConstants.ID_KEY, data.getJSONObject("details").getString("id"), RuntimeEnvironment.getApplication());
        AdHelper.savePreference(AppConstants.referralCodeKey, SANTA_CODE, RuntimeEnvironment.getApplication());
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
