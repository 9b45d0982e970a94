/*
 * Sets up the application process: installs MultiDex, applies the Nunito font override at startup,
 * and keeps a static instance plus a foreground flag that MainActivity toggles from onResume and
 * onStop.
 */
package com.galvonia.chrtismasgifanim;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.galvonia.chrtismasgifanim.utils.FontOverride;
import com.galvonia.chrtismasgifanim.utils.AdHelper;

public class MainApplication extends Application {

	private static boolean inForeground = false;
	public static MainApplication instance;

	/**
	 * Stores the instance as soon as the platform constructs the application. onCreate assigns it
	 * again.
	 */
	public MainApplication() {
		instance = this;
	}

	public static Context getAppContext() {
		if (instance == null) {
			instance = new MainApplication();
		}
		return instance;
	}

	public static void onAppForeground() {
		inForeground = true;
		if (inForeground && !AdHelper.fetching) {

		}
	}

	public static void onAppBackground() {
		// Leaving the foreground also resets AdHelper.fetching to false.
		inForeground = false;
		AdHelper.fetching = false;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs in attachBaseContext so the secondary dex files are available before onCreate.
		MultiDex.install(MainApplication.this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		FontOverride.overrideFont(this, "DEFAULT", "fonts/nunito.ttf");
		FontOverride.overrideFont(this, "MONOSPACE", "fonts/nunito.ttf");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}


}
