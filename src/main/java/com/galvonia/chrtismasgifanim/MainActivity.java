/*
 * Runs the app's main screen: a navigation drawer, a popup menu opened from the toolbar, and a
 * content frame that holds one fragment page at a time. Drawer selections, popup clicks, back
 * presses and resumes all lead to showFragment, which empties the fragment back stack and puts in
 * a single page with its title. Each navigation path sets the isSubPage flag, and onBackPressed
 * reads it to choose between returning to HomeFragment and finishing. onCreate starts
 * BackgroundServices, loads three preferences through AdHelper, and registers the chat refresh
 * receiver and a home-key listener. onDestroy unregisters that receiver, and static AdHelper flags
 * are read and written throughout.
 */
package com.galvonia.chrtismasgifanim;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galvonia.chrtismasgifanim.Activity.LoginActivity;
import com.galvonia.chrtismasgifanim.Services.BackgroundServices;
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
import com.galvonia.chrtismasgifanim.utils.HomeKeyWatcher;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
	/**
	 * Every use is behind a null check before setVisible(false), so a null value is tolerated.
	 */
	MenuItem actionMenuItem;
	private Fragment currentFragment;
	/**
	 * Each popupDisplay call creates a new popup, and the onClick cases dismiss it. Popup rows can
	 * only be clicked after popupDisplay has assigned this field.
	 */
	PopupWindow popupWindow;
	private NavigationView navigationView;
	/**
	 * Static, so other classes can reach the drawer. onCreate assigns it, and onBackPressed looks
	 * it up again from the same view id.
	 */
	public static DrawerLayout drawerLayout;
	/**
	 * Rows of the popup menu. Each popupDisplay call binds them again from a freshly inflated
	 * layout.
	 */
	public LinearLayout homeLayout, taskLayout, earningReportLayout, paytmLayout, myLevelLayout, notificationLayout,
			shareLayout, rateLayout, logoutLayout;


	/**
	 * Static handle to the banner1 view, refreshed before most page switches. Paths that skip the
	 * refresh, such as llMyLevel, Chat, Downline and AboutUs, keep whatever value it had before.
	 */
	public static LinearLayout bannerLayout;
	public static String pageTitle;
	Intent serviceIntent;
	/**
	 * True while a page other than home is shown. onBackPressed reads it to decide between going
	 * home and finishing.
	 */
	private Boolean isSubPage = false;
	/**
	 * Holds the Bundle passed to onCreate, which is null on a fresh start.
	 */
	Bundle savedState;



	/**
	 * Inflates activity_main1 into a new PopupWindow and anchors it under v. All nine row layouts
	 * send their clicks to onClick, which tells them apart by view id.
	 */
	public void popupDisplay(View v) {


		popupWindow = new PopupWindow(this);

		LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view1 = layoutInflater.inflate(R.layout.activity_main1, null);

		homeLayout = (LinearLayout) view1.findViewById(R.id.llHome);
		taskLayout = (LinearLayout) view1.findViewById(R.id.llTask);
		earningReportLayout = (LinearLayout) view1.findViewById(R.id.llEarningReport);
		paytmLayout = (LinearLayout) view1.findViewById(R.id.llPaytm);
		myLevelLayout = (LinearLayout) view1.findViewById(R.id.llMyLevel);
		notificationLayout = (LinearLayout) view1.findViewById(R.id.llNotification);
		shareLayout = (LinearLayout) view1.findViewById(R.id.llShare);
		rateLayout = (LinearLayout) view1.findViewById(R.id.llRate);
		logoutLayout = (LinearLayout) view1.findViewById(R.id.llLogout);
		// set on-click listener for button
		homeLayout.setOnClickListener(this);
		taskLayout.setOnClickListener(this);
		earningReportLayout.setOnClickListener(this);
		paytmLayout.setOnClickListener(this);
		myLevelLayout.setOnClickListener(this);
		notificationLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		rateLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);

		// Focusable lets the popup receive key input while it is shown.
		popupWindow.setFocusable(true);
		// Full width of the parent, with the height wrapping the inflated rows.
		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(view1);

		popupWindow.showAsDropDown(v);
	}

	/**
	 * Inflates menu_main. Returning true lets the menu be displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);


		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// flag starts true so the action_menu case reports the event as handled. Any other item
		// returns the superclass result.
		boolean flag = true;
		switch (item.getItemId()) {

			case R.id.action_menu:
				// The popup is anchored to the view found for the action_menu item.
				popupDisplay(findViewById(R.id.action_menu));
				break;

			default:
				flag = super.onOptionsItemSelected(item);
				break;
		}
		return flag;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		savedState = savedInstanceState;
		// Resets the shared static banner flag each time this activity is created.
		AdHelper.bannerRefreshing = false;
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setTitle(getString(R.string.app_name));
		setSupportActionBar(toolbar);

		serviceIntent = new Intent(this, BackgroundServices.class);
		// Runs on every creation. For a service that is already running, startService delivers
		// another start command rather than creating a second instance.
		startService(serviceIntent);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);


		// Loads the settings, config and notification preferences before the first page is shown.
		// The results are not kept here, so any effect happens inside AdHelper.
		AdHelper.getPreference(AppConstants.SETTINGS_KEY, getApplicationContext());
		AdHelper.getPreference(AppConstants.CONFIG_KEY, getApplicationContext());
		AdHelper.getPreference(AppConstants.NOTIFICATION_KEY, getApplicationContext());
		// Home is the first page, and isSubPage keeps its false default, so a back press from here
		// finishes the activity.
		currentFragment = new HomeFragment();
		showFragment(currentFragment, getString(R.string.app_name));

		// The same static ChatFragment receiver object is unregistered in onDestroy, so these two
		// calls must stay paired.
		android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(ChatFragment.refreshReceiver, new IntentFilter("ChatRefresh"));

		HomeKeyWatcher mHomeWatcher = new HomeKeyWatcher(this);
		mHomeWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {

			@Override
			public void onHomePressed() {
				// A stored "0" exits only when AdManager.adReady is set, and "1" exits only once
				// an interstitial has been shown. Null or any other value does nothing.
				// bannerShown is set to true before each exitApp call.
				String adType = AdHelper.getStoredSetting(MainActivity.this);
				if (adType != null && adType.equals("0")) {
					if (AdManager.adReady) {
						AdHelper.bannerShown = true;
						AdHelper.exitApp();
					}
				} else if (adType != null && adType.equals("1")) {
					if (AdHelper.interstitialShown) {
						AdHelper.bannerShown = true;
						AdHelper.exitApp();
					}
				}
			}

			// Recent-apps presses are ignored.
			@Override
			public void onRecentAppsPressed() {
			}


		});
		mHomeWatcher.register();
	}

	/**
	 * isSubPage is set to true first, so branches that don't set it (Chat, Downline, AboutUs)
	 * still count as sub-pages; only Home clears it. Every branch then reaches the drawer close,
	 * and returning true keeps the selected item shown as checked.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {

		int id = menuItem.getItemId();
		isSubPage = true;
		menuItem.setChecked(true);

		if (id == R.id.nav_Home) {
			bannerLayout = (LinearLayout) findViewById(R.id.banner1);
			isSubPage = false;
			currentFragment = new HomeFragment();
			showFragment(currentFragment, getString(R.string.app_name));
			if (actionMenuItem != null)
				actionMenuItem.setVisible(false);

		} else if (id == R.id.nav_Task) {
			if (actionMenuItem != null)
				actionMenuItem.setVisible(false);
			bannerLayout = (LinearLayout) findViewById(R.id.banner1);
			isSubPage = true;
			currentFragment = new TaskFragment();
			showFragment(currentFragment, getString(R.string.Task));
		} else if (id == R.id.nav_Recharge) {
			if (actionMenuItem != null)
				actionMenuItem.setVisible(false);
			bannerLayout = (LinearLayout) findViewById(R.id.banner1);
			isSubPage = true;
			// The string arguments here and in the Interchange, TopUsers, NotificationFragment2
			// and Chat branches go unchanged to the fragment constructors.
			currentFragment = new RechargeFragment("0");
			showFragment(currentFragment, getString(R.string.Recharge));
		} else if (id == R.id.nav_InterTransfer) {
			if (actionMenuItem != null)
				actionMenuItem.setVisible(false);
			bannerLayout = (LinearLayout) findViewById(R.id.banner1);
			isSubPage = true;
			currentFragment = new InterchangeFragment("10");
			showFragment(currentFragment, getString(R.string.InterTransfer));
		} else if (id == R.id.nav_Wallet) {
			if (actionMenuItem != null)
				actionMenuItem.setVisible(false);
			bannerLayout = (LinearLayout) findViewById(R.id.banner1);
			isSubPage = true;
			currentFragment = new RechargeFragment2();
			showFragment(currentFragment, getString(R.string.Wallet));
		} else if (id == R.id.nav_Top10User) {
			if (actionMenuItem != null)
				actionMenuItem.setVisible(false);
			bannerLayout = (LinearLayout) findViewById(R.id.banner1);
			isSubPage = true;
			currentFragment = new TopUsersFragment("12");
			showFragment(currentFragment, getString(R.string.top10user));
		} else if (id == R.id.nav_Notification) {
			if (actionMenuItem != null)
				actionMenuItem.setVisible(false);
			bannerLayout = (LinearLayout) findViewById(R.id.banner1);
			isSubPage = true;
			currentFragment = new NotificationFragment();
			showFragment(currentFragment, getString(R.string.Notification));
		} else if (id == R.id.nav_PersonalMsg) {
			if (actionMenuItem != null)
				actionMenuItem.setVisible(false);
			bannerLayout = (LinearLayout) findViewById(R.id.banner1);
			isSubPage = true;
			currentFragment = new NotificationFragment2("5");
			showFragment(currentFragment, getString(R.string.PersonaMsg));
		} else if (id == R.id.nav_MyAccount) {
			if (actionMenuItem != null)
				actionMenuItem.setVisible(false);
			bannerLayout = (LinearLayout) findViewById(R.id.banner1);
			isSubPage = true;
			currentFragment = new AccountFragment();
			showFragment(currentFragment, getString(R.string.MyAccount));
		} else if (id == R.id.nav_ShareApp) {
			if (actionMenuItem != null)
				actionMenuItem.setVisible(false);
			bannerLayout = (LinearLayout) findViewById(R.id.banner1);
			isSubPage = true;
			currentFragment = new ShareFragment();
			showFragment(currentFragment, getString(R.string.Share));
		} else if (id == R.id.nav_HowToEarn) {
			if (actionMenuItem != null)
				actionMenuItem.setVisible(false);
			bannerLayout = (LinearLayout) findViewById(R.id.banner1);
			isSubPage = true;
			currentFragment = new HowToEarnFragment();
			showFragment(currentFragment, getString(R.string.HowtoEarn));

		} else if (id == R.id.nav_RateUs) {
			if (actionMenuItem != null)
				actionMenuItem.setVisible(false);
			// The current page stays, but it is marked as a sub-page, so the next back press loads
			// HomeFragment.
			isSubPage = true;
			final String appPackageName = getPackageName();
			// Tries the store app through the market scheme first. If no activity handles it,
			// ActivityNotFoundException switches to the web page for the same package id.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ appPackageName)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ appPackageName)));
			}
		} else if (id == R.id.nav_Chat) {
			if (actionMenuItem != null)
				actionMenuItem.setVisible(false);
			currentFragment = new ChatFragment("8");
			showFragment(currentFragment, getString(R.string.Chat));
		} else if (id == R.id.nav_Downline) {
			if (actionMenuItem != null)
				actionMenuItem.setVisible(false);
			currentFragment = new DownlineFragment2();
			showFragment(currentFragment, getString(R.string.Group));
		} else if (id == R.id.nav_AboutUs) {
			if (actionMenuItem != null)
				actionMenuItem.setVisible(false);
			currentFragment = new AboutFragment();
			showFragment(currentFragment, getString(R.string.AboutUs));
		} else if (id == R.id.nav_LogOut) {
			// Clears both pending flags and the user, login and notification preferences before
			// LoginActivity starts. finish() keeps this activity off the back stack.
			AdHelper.notificationPending = false;
			AdHelper.walletPending = false;
			AdHelper.savePreference(AppConstants.USER_KEY, null, getBaseContext());
			AdHelper.savePreference(AppConstants.LOGIN_KEY, null, getBaseContext());
			AdHelper.savePreference(AppConstants.NOTIFICATION_KEY, null, getApplicationContext());
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		// Looks the drawer up again instead of using the static field. This also runs after the
		// logout branch has called finish().
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(Gravity.START);
		return true;
	}

	@Override
	public void onBackPressed() {
		// Looks up the drawer from the current layout again before it is checked.
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// On a sub-page, back goes through the drawer check first. If isDrawerOpen(START) holds,
		// only closeDrawer(START) runs and the page stays. Otherwise the app returns to
		// HomeFragment. On the home page, back finishes the activity.
		if (isSubPage) {
			if (drawerLayout.isDrawerOpen(Gravity.START)) {
				drawerLayout.closeDrawer(Gravity.START);
			} else {
				setTitle(getString(R.string.app_name));
				currentFragment = new HomeFragment();
				showFragment(currentFragment, getString(R.string.app_name));
				isSubPage = false;
			}
		} else {
			// Used only on the home page, where isSubPage is false.
			finish();
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with onAppForeground in onResume. Going to the background clears
		// AdHelper.fetching.
		MainApplication.onAppBackground();
	}

	/**
	 * Resets HomeFragment.selectedTab to 0 on every switch, then pops each back-stack entry and
	 * replaces nav_contentframe with fragment, recorded under title. Because pops are queued, the
	 * count does not change during the loop. With two entries, exactly two pops are queued ahead
	 * of the replace, and the stack ends up holding only the new page.
	 */
	private void showFragment(Fragment fragment, String title) {
		HomeFragment.selectedTab = 0;
		FragmentManager fragmentManager = getSupportFragmentManager();

		for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
			fragmentManager.popBackStack();
		}
		fragmentManager.beginTransaction()
				.replace(R.id.nav_contentframe, fragment)
				.addToBackStack(title).commit();
		// The activity title and the back-stack entry name use the same string.
		setTitle(title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainApplication.onAppForeground();
		// Allows interstitials again on each resume. onDestroy turns this off.
		AdHelper.canShowInterstitial = true;
		// Neither pending flag is cleared here, so the redirect repeats on each resume until other
		// code resets it. Logout resets both. When both are set, walletPending runs second and the
		// Wallet page is what stays shown.
		if (AdHelper.notificationPending) {
			isSubPage = true;
			currentFragment = new NotificationFragment();
			showFragment(currentFragment, getString(R.string.Notification));
			// Clears the stored notification preference once the notification page has been
			// opened.
			AdHelper.savePreference(AppConstants.NOTIFICATION_KEY, null, getApplicationContext());
			if (actionMenuItem != null)
				actionMenuItem.setVisible(false);
		}
		if (AdHelper.walletPending) {
			isSubPage = true;
			if (actionMenuItem != null)
				actionMenuItem.setVisible(false);
			// Refreshes the banner handle before the Wallet page replaces any notification page
			// opened just above.
			bannerLayout = (LinearLayout) findViewById(R.id.banner1);
			isSubPage = true;
			currentFragment = new RechargeFragment2();
			showFragment(currentFragment, getString(R.string.Wallet));
		}
	}

	@Override
	public void onDestroy() {
		AdHelper.canShowInterstitial = false;
		// Unregisters the receiver added in onCreate before the superclass tears down the
		// activity.
		android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(ChatFragment.refreshReceiver);
		super.onDestroy();
	}

	/**
	 * Handles the popup rows. Each case closes the drawer if it is open, switches page as its
	 * drawer counterpart does, and dismisses the popup. llEarningReport opens AccountFragment, and
	 * llPaytm opens RechargeFragment2 under the Wallet title.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.llHome:
				// drawerLayout is the static field set in onCreate.
				if (drawerLayout.isDrawerOpen(Gravity.START)) {
					drawerLayout.closeDrawer(Gravity.START);
				}
				bannerLayout = (LinearLayout) findViewById(R.id.banner1);
				isSubPage = false;
				currentFragment = new HomeFragment();
				showFragment(currentFragment, getString(R.string.app_name));
				if (actionMenuItem != null)
					actionMenuItem.setVisible(false);
				popupWindow.dismiss();
				break;
			case R.id.llTask:
				if (drawerLayout.isDrawerOpen(Gravity.START)) {
					drawerLayout.closeDrawer(Gravity.START);
				}
				if (actionMenuItem != null)
					actionMenuItem.setVisible(false);
				bannerLayout = (LinearLayout) findViewById(R.id.banner1);
				isSubPage = true;
				currentFragment = new TaskFragment();
				showFragment(currentFragment, getString(R.string.Task));
				popupWindow.dismiss();
				break;

			case R.id.llEarningReport:
				if (drawerLayout.isDrawerOpen(Gravity.START)) {
					drawerLayout.closeDrawer(Gravity.START);
				}
				if (actionMenuItem != null)
					actionMenuItem.setVisible(false);
				bannerLayout = (LinearLayout) findViewById(R.id.banner1);
				isSubPage = true;
				currentFragment = new AccountFragment();
				showFragment(currentFragment, getString(R.string.MyAccount));
				popupWindow.dismiss();
				break;

			case R.id.llPaytm:
				if (drawerLayout.isDrawerOpen(Gravity.START)) {
					drawerLayout.closeDrawer(Gravity.START);
				}
				if (actionMenuItem != null)
					actionMenuItem.setVisible(false);
				bannerLayout = (LinearLayout) findViewById(R.id.banner1);
				isSubPage = true;
				currentFragment = new RechargeFragment2();
				showFragment(currentFragment, getString(R.string.Wallet));
				popupWindow.dismiss();
				break;

			case R.id.llMyLevel:
				if (drawerLayout.isDrawerOpen(Gravity.START)) {
					drawerLayout.closeDrawer(Gravity.START);
				}
				if (actionMenuItem != null)
					actionMenuItem.setVisible(false);
				// Marks a sub-page, so back returns home. bannerLayout is left as it was.
				isSubPage = true;
				currentFragment = new DownlineFragment2();
				showFragment(currentFragment, getString(R.string.Group));
				popupWindow.dismiss();
				break;

			case R.id.llNotification:
				if (drawerLayout.isDrawerOpen(Gravity.START)) {
					drawerLayout.closeDrawer(Gravity.START);
				}
				if (actionMenuItem != null)
					actionMenuItem.setVisible(false);
				bannerLayout = (LinearLayout) findViewById(R.id.banner1);
				isSubPage = true;
				currentFragment = new NotificationFragment();
				showFragment(currentFragment, getString(R.string.Notification));
				popupWindow.dismiss();
				break;

			case R.id.llShare:
				if (drawerLayout.isDrawerOpen(Gravity.START)) {
					drawerLayout.closeDrawer(Gravity.START);
				}
				if (actionMenuItem != null)
					actionMenuItem.setVisible(false);
				bannerLayout = (LinearLayout) findViewById(R.id.banner1);
				isSubPage = true;
				// Unlike the drawer's Share item, this path passes "6" to the constructor.
				currentFragment = new ShareFragment("6");
				showFragment(currentFragment, getString(R.string.Share));
				popupWindow.dismiss();
				break;

			case R.id.llRate:
				if (drawerLayout.isDrawerOpen(Gravity.START)) {
					drawerLayout.closeDrawer(Gravity.START);
				}
				if (actionMenuItem != null)
					actionMenuItem.setVisible(false);
				// No page is loaded for rating, but isSubPage makes the next back press load home.
				isSubPage = true;
				final String appPackageName = getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ appPackageName)));
				}
				popupWindow.dismiss();
				break;

			// Dismisses the popup first, then clears the pending flags and the stored user, login
			// and notification values before opening LoginActivity.
			case R.id.llLogout:
				popupWindow.dismiss();
				AdHelper.notificationPending = false;
				AdHelper.walletPending = false;
				if (drawerLayout.isDrawerOpen(Gravity.START)) {
					drawerLayout.closeDrawer(Gravity.START);
				}
				AdHelper.savePreference(AppConstants.USER_KEY, null, getBaseContext());
				AdHelper.savePreference(AppConstants.LOGIN_KEY, null, getBaseContext());
				AdHelper.savePreference(AppConstants.NOTIFICATION_KEY, null, getApplicationContext());
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
				// Called after finish(), so the slide animations apply to this transition.
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
	}

}
