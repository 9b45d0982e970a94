/*
 * Runs pages either against the base class's test server or against a local HttpServer that
 * answers every request with one fixed JSON body. everyReplyIs() starts that server on a free port
 * and points AppConstants.baseUrl at it; stopFixed() stops it after each test. The holding flag
 * and the two semaphores let a test keep a request unanswered until it has left the page, and then
 * check that the late reply changes nothing visible.
 */
package com.galvonia.chrtismasgifanim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.galvonia.chrtismasgifanim.Activity.LoginActivity;
import com.galvonia.chrtismasgifanim.Activity.WalletHistoryActivity;
import com.galvonia.chrtismasgifanim.fragment.AboutFragment;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AppConstants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** How the pages take the reply codes 5 (blocked), 25 and 999 (session gone), empty lists and no network. */
public class ReplyRulesTest extends AppTestBase {
    /**
     * Null unless everyReplyIs ran in the test; stopFixed skips it in that case.
     */
    private HttpServer fixed;
    /** While holding, each request is counted in arrived and answered only once the test releases it. */
    private boolean holding;
    /**
     * Both start with no permits: the handler releases arrived once per held request, then blocks
     * on released until the test gives it a permit.
     */
    private final Semaphore arrived = new Semaphore(0), released = new Semaphore(0);

    /** Points the app at a server that gives this one reply to every request. */
    private void everyReplyIs(String json) throws Exception {
        // Port 0 takes a free port, and a backlog of 0 leaves the queue length to the system
        // default.
        fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context matches every path, so each endpoint gets the same body.
        fixed.createContext("/", exchange -> {
            if (holding) {
                arrived.release();
                released.acquireUninterruptibly();
            }
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // The status is always 200, so the app must take the outcome from the code field in
            // the JSON.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        fixed.start();
        // Read after start(), so the port is the one actually bound; the trailing slash lets the
        // app append its paths.
        AppConstants.baseUrl = "http://localhost:" + fixed.getAddress().getPort() + "/";
    }

    @After
    public void stopFixed() {
        if (fixed != null) {
            // A reply still held when a test fails would keep stop() waiting on the server's thread.
            released.release();
            fixed.stop(0);
        }
    }

    /**
     * The application context stores preferences where no activity exists yet.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void aGoneSessionSendsTheUserBackToLogin() throws Exception {
        MainActivity main = openMain();
        // A token the test server does not know gets the session-gone reply on the account page's
        // request.
        AdHelper.savePreference(AppConstants.tokenKey, "unknown-token", main);
        openPage(main, R.id.nav_MyAccount);
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertNull(AdHelper.getPreference(AppConstants.tokenKey, main));
        assertNull(AdHelper.getPreference(AppConstants.idKey, main));

        AdHelper.savePreference(AppConstants.tokenKey, "stored", app());
        // The second half gets code 999 from the fixed server, for an activity opened on its own.
        everyReplyIs("{\"success\":\"false\",\"code\":\"999\",\"message\":\"Logged in on another phone\",\"data\":[]}");
        WalletHistoryActivity history = Robolectric.buildActivity(WalletHistoryActivity.class).setup().get();
        waitFor(history::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted(history).getComponent().getClassName());
        assertNull(AdHelper.getPreference(AppConstants.tokenKey, history));
    }

    @Test
    public void aBlockedUserLosesTheAdSettingAndSeesTheMessage() throws Exception {
        MainActivity main = openMain();
        // Saved first, so the null below shows that code 5 cleared the setting.
        AdHelper.savePreference(AppConstants.adTypeKey, "1", main);
        everyReplyIs("{\"success\":\"false\",\"code\":\"5\",\"message\":\"You are blocked\",\"data\":[]}");
        View account = openPage(main, R.id.nav_MyAccount);
        waitFor(() -> account.findViewById(R.id.llNores).getVisibility() == View.VISIBLE);
        assertEquals("You are blocked", text(account, R.id.tv_responsetext));
        assertNull(AdHelper.getStoredSetting(main));
        assertEquals(View.GONE, account.findViewById(R.id.llmain).getVisibility());
    }

    @Test
    public void emptyListsShowTheServersMessage() throws Exception {
        // A fresh user who joined with SANTA_CODE has nobody under them and no recharges, so both
        // lists come back empty.
        String token = register("Rudolph", "9123456789", SANTA_CODE).getString("token");
        AdHelper.savePreference(AppConstants.tokenKey, token, app());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View group = openPage(main, R.id.nav_Downline);
        waitFor(() -> group.findViewById(R.id.llNores).getVisibility() == View.VISIBLE);
        // This text comes from the message field of the reply.
        assertEquals("Nobody has joined with your code yet", text(group, R.id.tv_responsetext));
        assertEquals(View.GONE, group.findViewById(R.id.recyclerview).getVisibility());

        View recharge = openPage(main, R.id.nav_Recharge);
        recharge.findViewById(R.id.tv_history).performClick();
        waitFor(() -> "No Recharge History Found!..".equals(text(recharge, R.id.tv_noreponse)));
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.tv_noreponse).getVisibility());
    }

    @Test
    public void aReplyThatComesAfterItsPageWasLeftIsDropped() throws Exception {
        MainActivity main = openMain();
        // Set before the server starts, so the very first request is held too.
        holding = true;
        // If a late reply were handled anyway, the final checks would catch it: the page must
        // still be About and no toast may be shown.
        everyReplyIs("{\"success\":\"false\",\"code\":\"1\",\"message\":\"Try again later\",\"data\":[]}");
        NavigationView nav = main.findViewById(R.id.nav_view);
        for (int page : new int[]{R.id.nav_Downline, R.id.nav_Notification, R.id.nav_PersonalMsg, R.id.nav_Wallet}) {
            main.onNavigationItemSelected(nav.getMenu().findItem(page));
            // Runs the replace now, so the page's view exists to be read.
            main.getSupportFragmentManager().executePendingTransactions();
            View left = main.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe).getView();
            // The wallet page sends its request only when its history is opened.
            if (page == R.id.nav_Wallet) {
                left.findViewById(R.id.tv_history).performClick();
            }
            // Waits up to 10 seconds for the request to reach the server, where it stays held.
            assertTrue(arrived.tryAcquire(10, TimeUnit.SECONDS));
            // Kept now, because dialogs shown later would replace the latest one.
            Dialog progress = ShadowDialog.getLatestDialog();
            main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_AboutUs));
            main.getSupportFragmentManager().executePendingTransactions();
            // Released only after About is shown, so the reply comes back to a page already left.
            released.release();
            // The progress the left page started must still end; each of the four layouts needs
            // prg_hisotry, or this lookup gives null and the wait throws.
            waitFor(() -> !progress.isShowing() && left.findViewById(R.id.prg_hisotry).getVisibility() == View.GONE);
        }
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe) instanceof AboutFragment);
        assertNull(lastToast());
    }

    @Test
    public void anOfflineDeviceAsksForANetworkAndSendsNothing() throws Exception {
        MainActivity main = openMain();
        setOnline(main, false);
        View account = openPage(main, R.id.nav_MyAccount);
        // The message is there at once, without a wait, since no request is sent.
        assertEquals("Please Try Again After Sometimes !...", text(account, R.id.tv_responsetext));
        assertEquals(View.VISIBLE, account.findViewById(R.id.llNores).getVisibility());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The title view is AppCompat's alertTitle, so the dialog must be an AppCompat alert
        // dialog for it to be found.
        TextView title = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("No Internet Connection", title.getText().toString());
        // No total is filled in, since nothing was loaded.
        assertTrue(text(account, R.id.tv_total).isEmpty());
    }
}
