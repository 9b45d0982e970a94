/*
 * JUnit fixture shared by the app tests. Before each test it starts a fresh BackendServer from
 * stubs/backend-data.json on a free port, points AppConstants.baseUrl at it and clears static
 * state the app keeps between tests; after each test it stops the server. Some helpers talk to the
 * server directly through the app's own JsonParser to set up a session without the UI (post,
 * register, signInAsSanta). Others drive and observe screens (openMain, openPage, submitLogin,
 * rows), and they rely on waitFor, the one loop that lets asynchronous requests complete.
 */
package com.galvonia.chrtismasgifanim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvonia.chrtismasgifanim.Activity.LoginActivity;
import com.galvonia.chrtismasgifanim.fragment.ChatFragment;
import com.galvonia.chrtismasgifanim.fragment.HomeFragment;
import com.galvonia.chrtismasgifanim.network.JsonParser;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import stubserver.BackendServer;

/** Starts the backend replacement for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The tests use these as an existing account, its password and its referral code; a login with
     * them reaches the OTP screen in LoginFlowTest.
     */
    protected static final String SANTA = "9000000000", SANTA_PASSWORD = "north-pole", SANTA_CODE = "XMAS2026";
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for every test, so OTPs in sentOtps and any data an earlier test changed
        // start again from the file.
        server = new BackendServer(new File("stubs/backend-data.json"));
        // start is given port 0 and returns the port it listens on, which becomes part of the base
        // URL.
        AppConstants.baseUrl = "http://localhost:" + server.start(0) + "/";
        // linkTarget 2 makes LoginActivity jump straight to registration, as LoginFlowTest shows,
        // so it and the two pending flags are cleared before every test.
        AdHelper.linkTarget = 0;
        AdHelper.notificationPending = false;
        AdHelper.walletPending = false;
        // The app's statics outlive a test; its files do not.
        HomeFragment.dataLoaded = false;
        // Clearing the chat adapter and message list keeps a test from seeing rows left by an
        // earlier one.
        ChatFragment.chatAdapter = null;
        ChatFragment.messages = null;
    }

    @After
    public void stopServer() {
        server.stop();
        // Activities left open by a test keep the chat receiver registered with the app-wide manager.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(ChatFragment.refreshReceiver);
    }

    /** Turns the device's mobile and Wi-Fi networks on or off. */
    protected static void setOnline(Context context, boolean online) {
        // Both types get the same state, so with online false no connected network is left for the
        // app to find.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    /**
     * Runs the main looper, its clock keeping pace, and waits for background tasks until the
     * condition holds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds of real time. Each round advances the looper's clock by 20
        // ms so that delayed posts such as timers run, then checks the condition, and only then
        // tests the deadline, so a condition met in the last round still passes. The real sleep
        // gives background threads time to finish.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Delivers a push message as GCM does: a broadcast to the app with the message's fields as extras. */
    protected static void push(String type, String... extras) {
        // The action and the package address the broadcast to the app's own receivers. Extras come
        // in key-value pairs, so an odd count makes the lookup of the last value throw.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra(AppConstants.typeKey, type);
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(message);
        // Idling runs the receivers before push returns, so a test can check their effect at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Points the app at a port where nothing listens, so that its requests fail; returns the backend's address. */
    protected static String unreachable() {
        // Callers put the returned address back into AppConstants.baseUrl to reach the server
        // again.
        String backend = AppConstants.baseUrl;
        AppConstants.baseUrl = "http://localhost:1/";
        return backend;
    }

    /**
     * Keys and values alternate: post(path, "a", "1", "b", "2") sends a=1 and b=2. A repeated key
     * keeps its last value, and the request goes to whatever baseUrl holds at the time.
     */
    protected static JSONObject post(String path, String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return new JsonParser().request(AppConstants.baseUrl + path, "POST", params);
    }

    /** Registers a new user with the given referral code on the server, OTP verified: its token and details. */
    protected JSONObject register(String name, String mobile, String code) throws Exception {
        // The first request makes the server record an OTP for the mobile number in sentOtps, and
        // the second sends that code back to verify the registration. The password is always "pw".
        post(AppConstants.registerPath, "user_name", name, "mobile_no", mobile, "password", "pw",
                "confirm_password", "pw", "referrer_code", code);
        JSONObject reply = post(AppConstants.registerVerifyPath, "mobile_no", mobile, "password", "pw",
                "otp", server.sentOtps.get(mobile));
        return new JSONObject(reply.getString("data"));
    }

    /** Logs Santa in on the server and stores the session as OtpActivity does. */
    protected void signInAsSanta() throws Exception {
        // Posting to the register path with only a mobile number and password starts the sign-in;
        // the OTP the server records for it is then verified, as in register.
        post(AppConstants.registerPath, "mobile_no", SANTA, "password", SANTA_PASSWORD);
        JSONObject data = post(AppConstants.registerVerifyPath, "mobile_no", SANTA, "password", SANTA_PASSWORD,
                "otp", server.sentOtps.get(SANTA)).getJSONObject("data");
        AdHelper.savePreference(AppConstants.TOKEN_KEY, data.getString("token"), RuntimeEnvironment.getApplication());
        AdHelper.savePreference(AppConstants.ID_KEY, data.getJSONObject("details").getString("id"), RuntimeEnvironment.getApplication());
        // The referral code is stored from the constant, not read from the server's reply.
        AdHelper.savePreference(AppConstants.referralCodeKey, SANTA_CODE, RuntimeEnvironment.getApplication());
    }

    /** MainActivity as the launcher opens it for a signed-in user. */
    protected MainActivity openMain() throws Exception {
        signInAsSanta();
        // Built after the token is stored, so the activity starts as it would for a signed-in
        // user.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens a page from the drawer and waits for what it loads. */
    protected static View openPage(MainActivity main, int navId) throws Exception {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The listener is called directly instead of tapping the drawer, and the wait accepts any
        // Fragment in the content frame once it has a view.
        main.onNavigationItemSelected(nav.getMenu().findItem(navId));
        return shownPage(main, Fragment.class);
    }

    /** Waits until MainActivity shows a page of the given class with its view and returns the view. */
    protected static View shownPage(MainActivity main, Class<?> page) throws Exception {
        waitFor(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe);
            // isInstance is false for null, so the wait also covers the time before any fragment
            // is attached.
            return page.isInstance(shown) && shown.getView() != null;
        });
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe).getView();
    }

    /** Fills LoginActivity's form and taps login. */
    protected static LoginActivity submitLogin(String mobile, String password) {
        // Returns right after the click without waiting; callers then wait for the screen to
        // finish or for a dialog.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = login.getWindow().getDecorView();
        type(form, R.id.edt_mobile, mobile);
        type(form, R.id.edt_pwd, password);
        form.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Waits until the list shows its first row and returns the list. */
    protected static RecyclerView rows(View root, int id) throws Exception {
        RecyclerView list = root.findViewById(id);
        // The list must be visible and hold at least one laid-out row, so an empty result makes
        // waitFor time out.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        return list;
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call removes the intent it returns, so repeated calls go through the started
        // activities in order and give null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
