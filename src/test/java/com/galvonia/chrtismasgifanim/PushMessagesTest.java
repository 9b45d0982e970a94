/*
 * Follows one user from login through OTP into MainActivity, then feeds push messages of several
 * types and checks the notifications, stored flags and pages that result. The OTP push must fill
 * in the code the test server sent, and an unknown type must post nothing. A chat push reloads the
 * open chat. Image and wallet pushes post notifications whose pages open from the notification's
 * Intent or on the next resume. The steps depend on order, because notifications are read by
 * position and counted after each push.
 */
package com.galvonia.chrtismasgifanim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.galvonia.chrtismasgifanim.Activity.LoginActivity;
import com.galvonia.chrtismasgifanim.Activity.OtpActivity;
import com.galvonia.chrtismasgifanim.fragment.NotificationFragment;
import com.galvonia.chrtismasgifanim.fragment.RechargeFragment2;
import com.galvonia.chrtismasgifanim.network.AuthJsonParser;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

public class PushMessagesTest extends AppTestBase {
    @Test
    public void pushMessagesFillTheOtpReloadTheChatAndOpenTheirPages() throws Exception {
        LoginActivity login = submitLogin(SANTA, SANTA_PASSWORD);
        waitFor(login::isFinishing);
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, nextStarted(login)).setup().pause().resume().get();
        // The OTP is the code the test server recorded for SANTA, so the field must hold exactly
        // that.
        push("otp", AppConstants.otpKey, server.sentOtps.get(SANTA));
        assertEquals(server.sentOtps.get(SANTA), text(otp.getWindow().getDecorView(), R.id.edt_otp));
        otp.findViewById(R.id.btSubmit).performClick();
        waitFor(otp::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(otp)).setup().get();

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        push("birthday", AppConstants.titleKey, "Unknown");
        // An unknown type posts no notification, sets no pending flag and stores no notification
        // type.
        assertEquals(0, shadowOf(manager).size());
        assertFalse(AdHelper.notificationPending || AdHelper.walletPending);
        assertNull(AdHelper.getPreference(AppConstants.NOTIFICATION_KEY, main));

        RecyclerView chat = rows(openPage(main, R.id.nav_Chat), R.id.recyclerview_NotifiactionList);
        assertEquals(1, chat.getAdapter().getItemCount());
        HashMap<String, String> other = new HashMap<>();
        other.put(AppConstants.msgKey, "Sent from the other phone");
        // A reply is posted straight to the server with the stored token, outside the page, so
        // only the chat push can bring it into the list.
        new AuthJsonParser().request(AppConstants.baseUrl + AppConstants.replyUserPath, "POST", other,
                AdHelper.getPreference(AppConstants.tokenKey, main));
        push("chat");
        waitFor(() -> chat.getAdapter().getItemCount() == 2);

        push("image", AppConstants.titleKey, "A new picture", AppConstants.messageKey, "See it on the image tab");
        assertEquals("image", AdHelper.getPreference(AppConstants.NOTIFICATION_KEY, main));
        // Index 0 is the image notification, because the unknown type before it posted nothing.
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("A new picture", shadowOf(posted).getContentTitle());
        ActivityController<MainActivity> tapped =
                Robolectric.buildActivity(MainActivity.class, shadowOf(posted.contentIntent).getSavedIntent()).setup();
        RecyclerView notifications = rows(shownPage(tapped.get(), NotificationFragment.class), R.id.recyclerview_NotifiactionList);
        waitFor(() -> "Star of the week".equals(text(notifications.getChildAt(0), R.id.tv_title)));
        // Opening the page clears the stored notification type.
        assertNull(AdHelper.getPreference(AppConstants.NOTIFICATION_KEY, main));

        push("wallet", AppConstants.titleKey, "Wallet", AppConstants.messageKey, "Your request is paid");
        assertEquals(2, shadowOf(manager).size());
        // The wallet page is expected only after the tapped activity passes through pause and
        // resume; the pending flag is then cleared.
        tapped.pause().resume();
        shownPage(tapped.get(), RechargeFragment2.class);
        assertFalse(AdHelper.walletPending);
    }
}
