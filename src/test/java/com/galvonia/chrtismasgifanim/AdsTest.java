/*
 * Checks the ad side against the test backend. It covers the background service's config sync,
 * banner and interstitial reporting, provider "0" loading through AdManager, the rules for when a
 * finished ad flow reports its time, and the shape of AdHelper's encoded strings. Most tests sign
 * in as Santa and sync first, so the stored ad arrays are filled. reports() reads the live
 * counters back from the backend with the saved token.
 */
package com.galvonia.chrtismasgifanim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;
import com.galvonia.chrtismasgifanim.Activity.FullPageViewActivity;
import com.galvonia.chrtismasgifanim.Services.BackgroundServices;
import com.galvonia.chrtismasgifanim.fragment.HomeFragment;
import com.galvonia.chrtismasgifanim.network.AuthJsonParser;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AdManager;
import com.galvonia.chrtismasgifanim.utils.AppConstants;
import com.galvonia.chrtismasgifanim.utils.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

public class AdsTest extends AppTestBase {
    /** The ad report counters, as the task page reads them. */
    private JSONObject reports() {
        // A GET with no parameters, authorized by the stored token. The counters come back in the
        // data object.
        JSONObject reply = new AuthJsonParser().request(AppConstants.baseUrl + AppConstants.realClickReportPath + "/1", "GET",
                new HashMap<String, String>(), AdHelper.getPreference(AppConstants.tokenKey, RuntimeEnvironment.getApplication()));
        return reply.optJSONObject(AppConstants.dataKey);
    }

    private void syncConfig() throws Exception {
        // Clears key1 so the wait below sees this sync's value, not one left by an earlier test.
        Prefs.setKey1("");
        // Runs one start of the service; the sync then finishes asynchronously.
        Robolectric.buildService(BackgroundServices.class).create().startCommand(0, 1);
        waitFor(() -> !Prefs.getKey1().isEmpty());
    }

    @Test
    public void backgroundServiceRefreshesTheAdArraysAndLimit() throws Exception {
        signInAsSanta();
        // Reset so that the 35 checked below can only come from this sync.
        AdManager.maxImpressionCount = 0;
        syncConfig();
        assertEquals("[\"placement-tab1-a\",\"placement-tab1-b\"]", Prefs.getKey1());
        assertEquals("[\"placement-tab4-a\",\"placement-tab4-b\"]", Prefs.getKey4());
        assertEquals(35, AdManager.maxImpressionCount);
        assertEquals("1", reports().getString("download"));
    }

    @Test
    public void bannerAndInterstitialReportTheirImpressionAndTheTimeAfterAClick() throws Exception {
        signInAsSanta();
        syncConfig();
        // Picks ad type "1" and tab 1, and clears interstitialReady, so the wait below can only
        // pass after this activity's own load.
        AdHelper.savePreference(AppConstants.adTypeKey, "1", RuntimeEnvironment.getApplication());
        AdHelper.interstitialReady = false;
        HomeFragment.selectedTab = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullPageViewActivity.class)
                .putExtra(AppConstants.fileNameKey, "christmas/card_star.png").putExtra(AppConstants.nameKey, "card_star.png");
        ActivityController<FullPageViewActivity> controller = Robolectric.buildActivity(FullPageViewActivity.class, intent).setup();
        waitFor(() -> AdHelper.interstitialReady && !AdHelper.canShowInterstitial);
        waitFor(() -> reports().getString("interstitial_click").equals("1"));

        LinearLayout container = controller.get().findViewById(R.id.llytBottomAdView);
        AdView banner = (AdView) container.getChildAt(0);
        waitFor(() -> AdHelper.bannerRefreshing);
        // A tap while the banner refreshes marks it loaded and stops the refresh. A pause and
        // resume then sends one click report and clears bannerLoaded.
        banner.performClick();
        assertTrue(AdHelper.bannerLoaded);
        assertFalse(AdHelper.bannerRefreshing);
        controller.pause().resume();
        waitFor(() -> reports().getString("click").equals("1"));
        assertFalse(AdHelper.bannerLoaded);
    }

    @Test
    public void providerZeroLoadsThroughAdManagerWhichTellsWhenItsAdIsReady() throws Exception {
        signInAsSanta();
        syncConfig();
        AdHelper.savePreference(AppConstants.adTypeKey, "0", RuntimeEnvironment.getApplication());
        AdManager.adReady = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout container = (LinearLayout) openPage(main, R.id.nav_HowToEarn).findViewById(R.id.adViewLayout);
        // For type "0", readiness comes through AdManager.adReady, and a banner view is added to
        // the page's container.
        waitFor(() -> AdManager.adReady);
        assertTrue(container.getChildAt(0) instanceof AdView);
    }

    @Test
    public void aFinishedAdFlowReportsItsTimeOnlyWithAStartTimeAndNotRightAfterAReport() throws Exception {
        signInAsSanta();
        Prefs.setKey1("[\"placement\"]");
        AdHelper.bannerLoaded = true;
        // With no start time, finishing the flow clears bannerLoaded without a time report.
        Prefs.setTimer(0);
        AdHelper.onAdFlowFinished();
        assertFalse(AdHelper.bannerLoaded);

        AdHelper.bannerLoaded = true;
        Prefs.setTimer(System.currentTimeMillis() - 3000);
        // With a start time 3000 ms old but a report just sent, finishing only resets reportSent
        // to "".
        AdHelper.reportSent = "sent";
        AdHelper.onAdFlowFinished();
        assertEquals("", AdHelper.reportSent);

        AdHelper.interstitialLoaded = true;
        // An interstitial that loaded but was never shown is cleared without a report.
        AdHelper.interstitialShown = false;
        AdHelper.onAdFlowFinished();
        assertFalse(AdHelper.interstitialLoaded);

        AdHelper.interstitialLoaded = true;
        // Loaded and shown with a start time gives one click report with at least 3000 ms elapsed.
        // The later polls confirm that no second report follows.
        AdHelper.interstitialShown = true;
        AdHelper.onAdFlowFinished();
        waitFor(() -> reports().getString("click").equals("1"));
        assertTrue(AdHelper.elapsedMillis >= 3000);
        for (int i = 0; i < 10; i++) {
            waitFor(() -> true);
        }
        assertEquals("1", reports().getString("click"));
    }

    @Test
    public void adCodesAndTimestampCodesKeepTheirShape() {
        String token = "(cl^qw#i";
        // Three $-separated parts, two equal to the second argument and one "unknown", encode as
        // the same digit twice, an underscore, then that digit again. Empty input gives only "_".
        String code = AdHelper.encodeAdCode(token + "$" + token + "$unknown", token);
        assertTrue(code, code.matches("(\\d)\\1_\\1"));
        assertEquals("_", AdHelper.encodeAdCode("", "unknown"));

        String seconds, code2;
        // Repeats until the second does not change during the call, so seconds matches the time
        // inside the code.
        do {
            seconds = String.valueOf(System.currentTimeMillis() / 1000);
            code2 = AdHelper.buildTimestampCode(RuntimeEnvironment.getApplication());
        } while (!seconds.equals(String.valueOf(System.currentTimeMillis() / 1000)));
        // One six-character token per digit of the seconds, with equal tokens exactly where the
        // digits are equal.
        String[] tokens = code2.split("_");
        assertEquals(seconds.length(), tokens.length);
        for (int i = 0; i < tokens.length; i++) {
            assertEquals(6, tokens[i].length());
            for (int j = 0; j < tokens.length; j++) {
                assertEquals(seconds.charAt(i) == seconds.charAt(j), tokens[i].equals(tokens[j]));
            }
        }
    }
}
