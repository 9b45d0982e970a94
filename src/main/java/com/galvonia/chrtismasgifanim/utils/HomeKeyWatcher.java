/*
 * Turns the system's close-system-dialogs broadcast into listener calls. register() attaches the
 * receiver to the given context. Each broadcast's "reason" extra then calls onHomePressed for
 * "homekey" or onRecentAppsPressed for "recentapps". The listener can be set before or after
 * register(). A broadcast that arrives with no listener, with no reason, or with any other reason
 * is dropped.
 */
package com.galvonia.chrtismasgifanim.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the home key or the recent-apps key is pressed, from the system's
 * ACTION_CLOSE_SYSTEM_DIALOGS broadcast and its "reason" extra.
 */
public class HomeKeyWatcher {
    public interface HomeKeyListener {
        void onHomePressed();

        void onRecentAppsPressed();
    }

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    /**
     * Not final, so setListener can replace it at any time or clear it with null, which silences
     * onReceive.
     */
    private HomeKeyListener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (listener == null || reason == null) {
                return;
            }
            if (reason.equals("homekey")) {
                listener.onHomePressed();
            } else if (reason.equals("recentapps")) {
                listener.onRecentAppsPressed();
            }
        }
    };

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void register() {
        context.registerReceiver(receiver, filter);
    }
}
