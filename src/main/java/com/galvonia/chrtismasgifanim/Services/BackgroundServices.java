/*
 * Each start launches one AdHelper.ConfigSyncTask, tagged "service", that runs by itself; the
 * service keeps no state.
 */
package com.galvonia.chrtismasgifanim.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galvonia.chrtismasgifanim.utils.AdHelper;

/**
 * Started by MainActivity: refreshes the stored ad arrays and limit from the server in the
 * background, with the app's package as the placement.
 */
public class BackgroundServices extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new AdHelper.ConfigSyncTask(getPackageName(), "service").execute();
        // Not sticky: if the system kills the process, the service isn't restarted until something
        // starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
