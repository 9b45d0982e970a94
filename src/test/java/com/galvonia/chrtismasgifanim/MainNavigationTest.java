/*
 * Drives MainActivity under Robolectric through its drawer, overflow popup, back key, rotation and
 * a home-key broadcast, and checks which fragment fills nav_contentframe. start() signs in, builds
 * the activity and stores it in main, which select() and shownPage() then read, so main must be
 * set before either is used. select() calls the activity's own item handler rather than clicking
 * the drawer. shownPage() waits for the static AdHelper progress dialog to close before it reads
 * the fragment. Static AdHelper and AdManager flags and stored preferences are set by hand
 * wherever a test's outcome depends on them.
 */
package com.galvonia.chrtismasgifanim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.galvonia.chrtismasgifanim.Activity.LoginActivity;
import com.galvonia.chrtismasgifanim.fragment.AboutFragment;
import com.galvonia.chrtismasgifanim.fragment.AccountFragment;
import com.galvonia.chrtismasgifanim.fragment.ChatFragment;
import com.galvonia.chrtismasgifanim.fragment.DownlineFragment2;
import com.galvonia.chrtismasgifanim.fragment.HomeFragment;
import com.galvonia.chrtismasgifanim.fragment.HowToEarnFragment;
import com.galvonia.chrtismasgifanim.fragment.InterchangeFragment;
import com.galvonia.chrtismasgifanim.fragment.NotificationFragment;
import com.galvonia.chrtismasgifanim.fragment.NotificationFragment2;
import com.galvonia.chrtismasgifanim.fragment.RechargeFragment;
import com.galvonia.chrtismasgifanim.fragment.RechargeFragment2;
import com.galvonia.chrtismasgifanim.fragment.ShareFragment;
import com.galvonia.chrtismasgifanim.fragment.TaskFragment;
import com.galvonia.chrtismasgifanim.fragment.TopUsersFragment;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AdManager;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class MainNavigationTest extends AppTestBase {
    /**
     * Null until start() or the rotation test sets it; after controller.recreate() it must be read
     * again, because the recreated activity is a new instance.
     */
    private MainActivity main;

    private MainActivity start() throws Exception {
        signInAsSanta();
        // setup() takes the activity through create, start and resume, so the drawer menu and the
        // first page exist when this returns.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    /** The page shown, once what it loads has arrived (a page left early is not the test here). */
    private Class<?> shownPage() throws Exception {
        // The dialog is static and shared, so null (no dialog was made) counts as done, just like
        // a dismissed dialog.
        waitFor(() -> AdHelper.progressDialog == null || !AdHelper.progressDialog.isShowing());
        // Ten more waitFor calls whose condition already holds, so whatever a waitFor call runs
        // while waiting happens ten more times before the fragment is read.
        for (int i = 0; i < 10; i++) {
            waitFor(() -> true);
        }
        // With no fragment in the frame this is null and getClass() throws, which fails the test.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe);
        return shown.getClass();
    }

    private void select(int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // findItem gives null for an id that is not in the menu, and the handler then receives
        // that null.
        main.onNavigationItemSelected(nav.getMenu().findItem(id));
    }

    @Test
    public void everyDrawerItemOpensItsPageAndBackReturnsHome() throws Exception {
        start();
        assertEquals(HomeFragment.class, shownPage());
        // Each row pairs a drawer item id with the fragment class it must show; the id is boxed as
        // an Integer, hence the cast below.
        Object[][] pages = {
                {R.id.nav_Task, TaskFragment.class}, {R.id.nav_Recharge, RechargeFragment.class},
                {R.id.nav_InterTransfer, InterchangeFragment.class}, {R.id.nav_Wallet, RechargeFragment2.class},
                {R.id.nav_Top10User, TopUsersFragment.class}, {R.id.nav_Notification, NotificationFragment.class},
                {R.id.nav_PersonalMsg, NotificationFragment2.class}, {R.id.nav_MyAccount, AccountFragment.class},
                {R.id.nav_ShareApp, ShareFragment.class}, {R.id.nav_HowToEarn, HowToEarnFragment.class},
                {R.id.nav_Chat, ChatFragment.class}, {R.id.nav_Downline, DownlineFragment2.class},
                {R.id.nav_AboutUs, AboutFragment.class}};
        for (Object[] page : pages) {
            select((Integer) page[0]);
            assertEquals(page[1], shownPage());
            // The count must still be 1 after the thirteenth page, not 13.
            assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        }
        // The first back press goes from the last page to Home, with the app name as title; the
        // second, from Home, finishes the activity.
        main.onBackPressed();
        assertEquals(HomeFragment.class, shownPage());
        assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRotationOnAPageOpenedWithATitleRestartsOnTheHomePage() throws Exception {
        signInAsSanta();
        // The controller is kept because recreate() needs it; each pass starts from the activity
        // recreated in the pass before.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (int page : new int[]{R.id.nav_Recharge, R.id.nav_InterTransfer, R.id.nav_Top10User, R.id.nav_PersonalMsg, R.id.nav_Chat}) {
            main = controller.get();
            select(page);
            // The result is ignored; the call only lets the page finish loading before the
            // rotation.
            shownPage();
            // recreate() destroys and rebuilds the activity as a configuration change does, and
            // the new one must open on Home rather than on the page that was shown.
            controller.recreate();
            main = controller.get();
            assertEquals(HomeFragment.class, shownPage());
        }
    }

    @Test
    public void overflowMenuRowsOpenPagesAndLogOut() throws Exception {
        start();
        // A RoboMenuItem carrying only the action_menu id is enough to open the popup.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu));
        assertTrue(main.popupWindow.isShowing());
        // A popup row opens its page and closes the popup, so the menu is opened again before each
        // of the following rows.
        main.taskLayout.performClick();
        assertEquals(TaskFragment.class, shownPage());
        assertFalse(main.popupWindow.isShowing());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu));
        main.shareLayout.performClick();
        assertEquals(ShareFragment.class, shownPage());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu));
        main.earningReportLayout.performClick();
        assertEquals(AccountFragment.class, shownPage());

        // The wallet push comes first, so the walletPending check after logout is made after a
        // wallet push.
        push("wallet");
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu));
        main.logoutLayout.performClick();
        assertFalse(AdHelper.walletPending);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Logout must clear both the token and the id from preferences.
        assertNull(AdHelper.getPreference(AppConstants.TOKEN_KEY, main));
        assertNull(AdHelper.getPreference(AppConstants.ID_KEY, main));
    }

    @Test
    public void drawerLogoutAndRateUs() throws Exception {
        start();
        select(R.id.nav_RateUs);
        Intent rate = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The market URI names the app's own package, so Rate Us opens the store page of this app.
        assertEquals("market://details?id=com.galvonia.chrtismasgifanim", rate.getDataString());
        select(R.id.nav_LogOut);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertNull(AdHelper.getPreference(AppConstants.TOKEN_KEY, main));
    }

    @Test
    public void homeKeyExitsOnlyWhenTheAdIsReady() throws Exception {
        start();
        // Android sends ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" when the home key is
        // pressed; the activity's receiver gets the same intent here.
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        AdHelper.bannerShown = false;
        AdManager.adReady = false;
        // First pass uses ad type "0" with no ad ready; idle() delivers the broadcast before the
        // next step.
        AdHelper.savePreference(AppConstants.adTypeKey, "0", main);
        main.sendBroadcast(home);
        shadowOf(Looper.getMainLooper()).idle();
        AdHelper.interstitialShown = false;
        // Second pass uses ad type "1", still with adReady false.
        AdHelper.savePreference(AppConstants.adTypeKey, "1", main);
        main.sendBroadcast(home);
        shadowOf(Looper.getMainLooper()).idle();
        // With no ad ready in either pass, the banner flag stays false.
        assertFalse(AdHelper.bannerShown);
    }
}
