/*
 * Dispatches on the type extra: otp and chat become local broadcasts inside the app, while the
 * three content types and wallet set AdHelper's static flags and post a notification. Unknown or
 * missing types are ignored, since each equals is called on the literal.
 */
package com.galvonia.chrtismasgifanim.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.galvonia.chrtismasgifanim.MainActivity;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

/**
 * The app's push-message receiver: GCM hands each message to it as a
 * com.google.android.c2dm.intent.RECEIVE broadcast whose extras are the message's data fields.
 * By the message's type it fills the OTP, reloads the chat, or posts a notification that opens
 * MainActivity on the Notification or Wallet page.
 */
public class PushMessageReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "messages";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(AppConstants.typeKey);
        if ("otp".equals(type)) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("otp").putExtra("sentotp", intent.getStringExtra(AppConstants.otpKey)));
        } else if ("chat".equals(type)) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ChatRefresh"));
        } else if ("text".equals(type) || "image".equals(type) || "video".equals(type)) {
            // The type is stored as a preference as well as in the static fields, which are lost
            // when the process ends.
            AdHelper.savePreference(AppConstants.NOTIFICATION_KEY, type, context);
            AdHelper.pendingNotificationType = type;
            AdHelper.notificationPending = true;
            // Id 1 serves all three content types, so a new text, image or video notification
            // replaces the last one; wallet uses id 2.
            showNotification(context, 1, intent);
        } else if ("wallet".equals(type)) {
            AdHelper.walletPending = true;
            showNotification(context, 2, intent);
        }
    }

    private static void showNotification(Context context, int id, Intent message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // One channel serves both kinds; on Android O and later it must exist before notify or
        // nothing is shown, and creating it again with the same values changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The id is also the request code and FLAG_UPDATE_CURRENT is set, so each kind keeps one
        // PendingIntent; the intent carries no extras, so the kind of message is recorded only in
        // the flags and preference set in onReceive.
        PendingIntent open = PendingIntent.getActivity(context, id, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Title and text come from the push data; auto-cancel removes the notification once
        // tapped.
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.gif)
                .setContentTitle(message.getStringExtra(AppConstants.titleKey))
                .setContentText(message.getStringExtra(AppConstants.messageKey))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
