/*
 * Opens drawer pages through the base class's helpers and checks what the notification tabs,
 * personal messages, chat, how-to-earn, share and about pages show and start. openPage() gives a
 * page's root view and rows() gives the RecyclerView in it. Rows are read with getChildAt, which
 * holds only rows already laid out, so after a reload the tests wait on getChildCount or on a
 * row's text before reading. Clicks that leave the page are checked through the next Intent
 * started, and some of those Intents are then built into their own activity to check what it
 * shows.
 */
package com.galvonia.chrtismasgifanim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.galvonia.chrtismasgifanim.Activity.FullViewIMage;
import com.galvonia.chrtismasgifanim.Activity.HowtoEarnVideoView;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessagesTest extends AppTestBase {
    @Test
    public void notificationTabsShowTextsPicturesAndVideoLinks() throws Exception {
        MainActivity main = openMain();
        View page = openPage(main, R.id.nav_Notification);
        RecyclerView texts = rows(page, R.id.recyclerview_NotifiactionList);
        // The first tab lists the two text notifications the test server holds.
        assertEquals(2, texts.getAdapter().getItemCount());
        assertEquals("Merry Christmas", text(texts.getChildAt(0), R.id.tv_title));
        assertEquals(View.VISIBLE, texts.getChildAt(0).findViewById(R.id.LLTextView).getVisibility());

        // The tabs reuse the same RecyclerView, so texts stays valid; the wait ends when the first
        // row belongs to the picture tab.
        page.findViewById(R.id.tvTab2).performClick();
        waitFor(() -> texts.getChildCount() > 0 && "Star of the week".equals(text(texts.getChildAt(0), R.id.tv_title)));
        View picture = texts.getChildAt(0);
        // The row's progress bar hides once its picture has loaded, and only then is the tap
        // tested.
        waitFor(() -> picture.findViewById(R.id.prg).getVisibility() == View.GONE);
        picture.findViewById(R.id.ivNoti).performClick();
        Intent full = nextStarted(main);
        assertEquals(FullViewIMage.class.getName(), full.getComponent().getClassName());
        // The activity is built from the started Intent, so the full view gets the same extras; a
        // non-null drawable shows that the image arrived.
        FullViewIMage image = Robolectric.buildActivity(FullViewIMage.class, full).setup().get();
        assertNotNull(((ImageView) image.findViewById(R.id.ivFullImage)).getDrawable());

        page.findViewById(R.id.tvTab3).performClick();
        waitFor(() -> texts.getChildCount() > 0 && "How to share".equals(text(texts.getChildAt(0), R.id.tv_title)));
        // A video row opens its YouTube link with ACTION_VIEW rather than with a player inside the
        // app.
        texts.getChildAt(0).findViewById(R.id.ivNotiVideo).performClick();
        Intent video = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=xmasShare01", video.getDataString());
    }

    @Test
    public void aDeletedPersonalMessageIsGoneFromTheNextList() throws Exception {
        MainActivity main = openMain();
        View page = openPage(main, R.id.nav_PersonalMsg);
        RecyclerView list = rows(page, R.id.recyclerview_NotifiactionList);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Welcome! Your referral code is on the Share page.", text(list.getChildAt(0), R.id.tv_description));
        list.getChildAt(0).findViewById(R.id.llDelete).performClick();
        // The toast text is matched exactly, trailing space included.
        waitFor(() -> "Successfully Deleted.. ".equals(lastToast()));
        // The adapter drops the row as soon as the server confirms the delete.
        assertEquals(1, list.getAdapter().getItemCount());

        // Opening the page again loads it afresh, so a single row here shows the delete reached
        // the server, and the message that is left is the second one.
        View again = openPage(main, R.id.nav_PersonalMsg);
        RecyclerView reloaded = rows(again, R.id.recyclerview_NotifiactionList);
        assertEquals(1, reloaded.getAdapter().getItemCount());
        assertEquals("Invite friends with your code to earn a bonus for each of them.",
                text(reloaded.getChildAt(0), R.id.tv_description));
    }

    @Test
    public void chatShowsTheHistoryAndSends() throws Exception {
        MainActivity main = openMain();
        View page = openPage(main, R.id.nav_Chat);
        RecyclerView chat = rows(page, R.id.recyclerview_NotifiactionList);
        assertEquals(1, chat.getAdapter().getItemCount());
        assertEquals("Hello! How can we help you?", text(chat.getChildAt(0), R.id.tvAdminMsg));

        type(page, R.id.edt_chat, "Where is my bonus?");
        page.findViewById(R.id.ivSend).performClick();
        // The send field empties and the adapter grows to two once the message is accepted.
        waitFor(() -> text(page, R.id.edt_chat).isEmpty() && chat.getAdapter().getItemCount() == 2);
        // Layout follows the adapter change, so the second row view is waited for separately
        // before getChildAt(1).
        waitFor(() -> chat.getChildCount() == 2);
        View mine = chat.getChildAt(1);
        // Messages the user sent show in llMine, not in the admin's part of the row.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.llMine).getVisibility());
        assertEquals("Where is my bonus?", text(mine, R.id.tvMineMsg));
    }

    @Test
    public void aMessageSentAfterTheHistoryFailedToLoadIsShown() throws Exception {
        MainActivity main = openMain();
        // The device is offline while the page opens, so the history does not load; it is back
        // online for the rest of the test.
        setOnline(main, false);
        View page = openPage(main, R.id.nav_Chat);
        setOnline(main, true);
        // The URL that unreachable() returns is put back into baseUrl after the failed reload, so
        // the send that follows goes to that URL.
        String backend = unreachable();
        push("chat");
        // The chat push makes the page reload, and the failure shows this text in tv_response.
        waitFor(() -> "No Response from server or Something goes Wrong!".equals(text(page, R.id.tv_response)));
        AppConstants.baseUrl = backend;
        type(page, R.id.edt_chat, "Is anyone there?");
        page.findViewById(R.id.ivSend).performClick();
        RecyclerView chat = rows(page, R.id.recyclerview_NotifiactionList);
        waitFor(() -> chat.getAdapter().getItemCount() == 2);
        // Once the chat has rows, the failure text is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.tv_response).getVisibility());
    }

    @Test
    public void howToEarnRowsPlayTheirVideo() throws Exception {
        MainActivity main = openMain();
        View page = openPage(main, R.id.nav_HowToEarn);
        RecyclerView list = rows(page, R.id.recyclerview_NotifiactionList);
        // The row shows the raw video URL, and the same URL reaches the VideoView of the player
        // that the row starts.
        assertEquals("https://www.youtube.com/watch?v=xmasEarn001", text(list.getChildAt(0), R.id.tv_message));
        list.getChildAt(0).performClick();
        Intent intent = nextStarted(main);
        assertEquals(HowtoEarnVideoView.class.getName(), intent.getComponent().getClassName());
        HowtoEarnVideoView player = Robolectric.buildActivity(HowtoEarnVideoView.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.videoview);
        assertEquals("https://www.youtube.com/watch?v=xmasEarn001", shadowOf(video).getVideoURIString());
    }

    @Test
    public void shareAppSendsTheReferralCodeAndAboutShowsTheVersion() throws Exception {
        MainActivity main = openMain();
        View share = openPage(main, R.id.nav_ShareApp);
        assertEquals(SANTA_CODE, text(share, R.id.tvReferralCode));
        share.findViewById(R.id.btnShare).performClick();
        // The share button starts a chooser, whose EXTRA_INTENT holds the send Intent with the
        // text.
        Intent send = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        String message = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must hold both the store link and the user's referral code.
        assertTrue(message.contains("https://play.google.com/store/apps/details?id=com.galvonia.chrtismasgifanim"));
        assertTrue(message.contains(SANTA_CODE));

        View about = openPage(main, R.id.nav_AboutUs);
        // The About page shows the app name and the version text.
        assertEquals("Christmas GIF", text(about, R.id.txtName));
        assertEquals("Version 1.0", text(about, R.id.txtVersion));
    }
}
