/*
 * Checks the home page's tabs for a signed-in user. Each test builds MainActivity, taps a tab and
 * waits for rows, then builds FullPageViewActivity from the intent the tapped row recorded and
 * checks what it shows and shares. openTab, openFirstRow and share all work on the main field and
 * on intents taken from the Robolectric shadows. The item counts asserted are the ones the test
 * server's data file provides.
 */
package com.galvonia.chrtismasgifanim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.galvonia.chrtismasgifanim.Activity.CategoryActivity;
import com.galvonia.chrtismasgifanim.Activity.FullPageViewActivity;
import com.galvonia.chrtismasgifanim.fragment.HomeFragment;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

public class HomeTest extends AppTestBase {
    /**
     * Set by each test before openTab or openFirstRow, which both read it.
     */
    private MainActivity main;

    private RecyclerView openTab(int tabId) throws Exception {
        main.findViewById(tabId).performClick();
        RecyclerView list = main.findViewById(R.id.recyclerview_home);
        // Waits only for the list to hold children, not for a particular tab's data.
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /** Taps the first row and opens the full page it asks for. */
    private FullPageViewActivity openFirstRow(RecyclerView list) {
        // Child 0 is the topmost laid-out row; its click only records the intent checked below.
        list.getChildAt(0).performClick();
        Intent intent = nextStarted(main);
        assertEquals(FullPageViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FullPageViewActivity.class, intent).setup().get();
    }

    /** Taps share and returns the intent inside the chooser. */
    private static Intent share(FullPageViewActivity page) {
        page.findViewById(R.id.ivShare).performClick();
        Intent chooser = nextStarted(page);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as its EXTRA_INTENT extra.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void imageTabOpensTheFullPageWhichSharesACopyOfTheImage() throws Exception {
        signInAsSanta();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openTab(R.id.tvTab1);
        assertEquals(3, list.getAdapter().getItemCount());
        FullPageViewActivity page = openFirstRow(list);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivDisplay).getVisibility());
        assertNotNull(((ImageView) page.findViewById(R.id.ivDisplay)).getDrawable());
        assertEquals("Christmas GIF", page.getSupportActionBar().getTitle());

        Intent send = share(page);
        assertEquals("image/*", send.getType());
        // The shared stream is a file copy of the asset. Its name is checked, and its size must
        // equal the byte count that available() reports for the asset stream.
        File copy = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("ChristmasGifcard_gift.png", copy.getName());
        assertEquals(page.getAssets().open("christmas/card_gift.png").available(), copy.length());

        // On the first item, Prev hides itself while Next stays visible.
        page.findViewById(R.id.ibtnPrev).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.ibtnPrev).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ibtnNext).getVisibility());
    }

    @Test
    public void smsTabListsTheTextsOnTheirOwnPageAndTheHomeListStillOpensImages() throws Exception {
        signInAsSanta();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        // The SMS tab does not fill the home list. Instead it starts CategoryActivity with tab id
        // "2", and by then the home data has already been loaded.
        main.findViewById(R.id.tvTab2).performClick();
        assertTrue(HomeFragment.dataLoaded);
        Intent toCategory = nextStarted(main);
        assertEquals(CategoryActivity.class.getName(), toCategory.getComponent().getClassName());
        assertEquals("2", toCategory.getStringExtra(AppConstants.tabIdKey));
        // Pausing and stopping the home screen here, then restarting it at the end, checks that
        // the image list shows again after the user returns from the other screens.
        home.pause().stop();
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, toCategory).setup().get();
        assertEquals("SMS", category.getSupportActionBar().getTitle());
        // The category list is read through rows, which waits for it to be visible with at least
        // one row.
        RecyclerView sms = rows(category.getWindow().getDecorView(), R.id.recyclerview_holidayList);
        assertEquals(4, sms.getAdapter().getItemCount());
        sms.getChildAt(0).performClick();
        FullPageViewActivity text = Robolectric.buildActivity(FullPageViewActivity.class, nextStarted(category)).setup().get();
        String wish = "Wishing you a Merry Christmas full of peace, love and joy.";
        assertEquals(wish, text(text.getWindow().getDecorView(), R.id.tvDesc));
        Intent sendText = share(text);
        assertEquals("text/plain", sendText.getType());
        // Text items are shared as plain text with the same wording the page shows.
        assertEquals(wish, sendText.getStringExtra(Intent.EXTRA_TEXT));

        home.restart().start().resume();
        RecyclerView images = main.findViewById(R.id.recyclerview_home);
        waitFor(() -> images.getChildCount() > 0);
        FullPageViewActivity image = openFirstRow(images);
        assertNotNull(((ImageView) image.findViewById(R.id.ivDisplay)).getDrawable());
    }

    @Test
    public void gifAndTreeTabsShowAndShareTheirItems() throws Exception {
        signInAsSanta();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView gifs = openTab(R.id.tvTab3);
        FullPageViewActivity gif = openFirstRow(gifs);
        assertNotNull(((ImageView) gif.findViewById(R.id.ivGifImage)).getDrawable());
        Intent sendGif = share(gif);
        assertEquals("image/gif", sendGif.getType());
        // The gif is shared as a non-empty file.
        assertTrue(new File(((Uri) sendGif.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        // The tree tab is opened on the same MainActivity, without rebuilding it.
        RecyclerView trees = openTab(R.id.tvTab4);
        assertEquals(2, trees.getAdapter().getItemCount());
        FullPageViewActivity tree = openFirstRow(trees);
        assertEquals("CHRISTMAS TREE", tree.getSupportActionBar().getTitle());
    }
}
