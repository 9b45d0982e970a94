/*
 * Drives MainActivity's account pages under Robolectric against AppTestBase's backend: recharge,
 * wallet requests, inter-app transfer, top users, the referral group, and task counters fed by ad
 * reports. Each test registers or signs in, opens a navigation page with openPage, acts on its
 * views, and uses waitFor for replies that arrive later. Some tests call unreachable() to see
 * error text, then restore the saved baseUrl so later steps reach the working backend again.
 */
package com.galvonia.chrtismasgifanim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvonia.chrtismasgifanim.Activity.TaskViewFullDetailActivity;
import com.galvonia.chrtismasgifanim.Activity.WalletHistoryActivity;
import com.galvonia.chrtismasgifanim.fragment.DownlineFragment;
import com.galvonia.chrtismasgifanim.fragment.DownlineFragment2;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

public class AccountPagesTest extends AppTestBase {
    /**
     * The fragment now in the content frame, used to follow drill-downs and back presses.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe);
    }

    /**
     * Registers Rudolph under Santa's code. The pages then show Rs. 10: the refused recharge says
     * "you have Rs. 10" and self earning reads "Rs. 10".
     */
    private MainActivity openMainWithBalance() throws Exception {
        register("Rudolph", "9123456789", SANTA_CODE);
        return openMain();
    }

    @Test
    public void taskCountersShowTheAdReportsReceived() throws Exception {
        // Sends a time report and a config sync before the page opens, so the task detail has
        // counters. It expects 1 click, 1 download, and 35 in tvDownloadClick, the same 35 the ads
        // test expects as AdManager.maxImpressionCount.
        AdHelper.elapsedMillis = 4000;
        new AdHelper.TimeReportTask().execute();
        new AdHelper.ConfigSyncTask("com.galvonia.chrtismasgifanim", "test").execute();
        MainActivity main = openMain();
        View page = openPage(main, R.id.nav_Task);
        page.findViewById(R.id.tvTask2).performClick();
        // The task row starts an activity instead of switching fragments. Robolectric only records
        // the intent, so the test builds the activity from it by hand.
        Intent intent = nextStarted(main);
        assertEquals("2", intent.getStringExtra("tab_id"));
        TaskViewFullDetailActivity task = Robolectric.buildActivity(TaskViewFullDetailActivity.class, intent).setup().get();
        View root = task.getWindow().getDecorView();
        // The counters arrive asynchronously, so the test waits until the click total is filled
        // before reading any field.
        waitFor(() -> !text(root, R.id.tvTotalClick).isEmpty());
        assertEquals("Christmas SMS", text(root, R.id.tvTabName));
        assertEquals("1", text(root, R.id.tvTotalClick));
        assertEquals("1", text(root, R.id.tvTotalDOwnload));
        assertEquals("35", text(root, R.id.tvDownloadClick));
        assertEquals(View.VISIBLE, root.findViewById(R.id.cvClick).getVisibility());
    }

    @Test
    public void rechargeIsRefusedAboveTheBalanceAndListedInHistory() throws Exception {
        MainActivity main = openMainWithBalance();
        View page = openPage(main, R.id.nav_Recharge);
        rows(page, R.id.recycler_view).getChildAt(0).performClick();
        type(page, R.id.edt_mobilenumer, "9876543210");
        type(page, R.id.edt_amount, "50");
        page.findViewById(R.id.img_recharge).performClick();
        // 50 is more than the 10 available, so it is refused. 6 then succeeds, and the amount
        // field is emptied afterwards.
        waitFor(() -> "Insufficient balance: you have Rs. 10".equals(lastToast()));
        type(page, R.id.edt_amount, "6");
        page.findViewById(R.id.img_recharge).performClick();
        waitFor(() -> "Recharge of Rs. 6 to 9876543210 is done".equals(lastToast()));
        assertEquals("", text(page, R.id.edt_amount));

        // With the backend unreachable, history shows the retry text. After restoring baseUrl, the
        // same tap lists the recharge.
        String backend = unreachable();
        page.findViewById(R.id.tv_history).performClick();
        waitFor(() -> "Please Try Again After Sometimes !...".equals(text(page, R.id.tv_noreponse)));
        AppConstants.baseUrl = backend;
        page.findViewById(R.id.tv_history).performClick();
        RecyclerView history = rows(page, R.id.hisotry_list);
        View row = history.getChildAt(0);
        assertEquals("9876543210", text(row, R.id.tvMobile));
        assertEquals("AIRTEL", text(row, R.id.tvOperator));
        assertEquals("Success", text(row, R.id.tvStatus));

        page.findViewById(R.id.tv_recharge).performClick();
        type(page, R.id.edt_mobilenumer, "9876543211");
        type(page, R.id.edt_amount, "3");
        page.findViewById(R.id.img_recharge).performClick();
        waitFor(() -> "Recharge of Rs. 3 to 9876543211 is done".equals(lastToast()));
        page.findViewById(R.id.tv_history).performClick();
        // Waits until the adapter holds both recharges and a child is laid out before tapping the
        // rows.
        waitFor(() -> history.getAdapter().getItemCount() == 2 && history.getChildCount() > 0);
        View first = history.getChildAt(0);
        first.findViewById(R.id.llDate).performClick();
        // Lets up to one second of posted main-looper work run before the second row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View second = history.getChildAt(1);
        second.findViewById(R.id.llDate).performClick();
        assertEquals(R.drawable.open, shadowOf(((ImageView) second.findViewById(R.id.img_plus)).getDrawable()).getCreatedFromResId());
        // Rebinding the first view to position 1 (the row just opened) shows it expanded. The open
        // state follows the item position, not the recycled view.
        history.getAdapter().bindViewHolder(history.getChildViewHolder(first), 1);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, first.findViewById(R.id.llSubItem).getLayoutParams().height);

        View account = openPage(main, R.id.nav_MyAccount);
        waitFor(() -> !text(account, R.id.tv_total).isEmpty());
        // The total has a leading space. The expense of Rs. 9 is 6 plus 3.
        assertEquals(" 1", text(account, R.id.tv_total));
        assertEquals("Rs. 10", text(account, R.id.tv_selfearning));
        assertEquals("Rs. 9", text(account, R.id.tv_expanse_wallet));
    }

    @Test
    public void walletRequestShowsItsResultAndMovesFromPendingToReceived() throws Exception {
        MainActivity main = openMainWithBalance();
        View page = openPage(main, R.id.nav_Wallet);
        File picture = new File(main.getCacheDir(), "qr.png");
        // Copies an asset into the cache so the file chooser can return a real file Uri.
        try (InputStream in = main.getAssets().open("tree/tree_green.png"); FileOutputStream out = new FileOutputStream(picture)) {
            byte[] png = new byte[in.available()];
            out.write(png, 0, in.read(png));
        }
        page.findViewById(R.id.tvQrCodeChooser).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Simulates picking the file in the chooser. The chooser's label then shows the file name.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals("qr.png", text(page, R.id.tvQrCodeChooser));

        type(page, R.id.edt_mobilenumer, "9876543210");
        type(page, R.id.edt_amount, "7");
        page.findViewById(R.id.img_recharge).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvRequestMsg) != null);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.tvRequestMsg).getRootView();
        assertEquals("Request Accepted", text(dialog, R.id.tvRequestMsg));
        assertEquals("Rs. 7", text(dialog, R.id.tvTransferAmount).replace("Request : ", ""));
        assertEquals("Your request of Rs. 7 is accepted", text(dialog, R.id.tvResMsg));
        // Exactly one picture reached the server, and it decodes to 160 by 240 pixels.
        assertEquals(1, server.walletPictures.size());
        byte[] received = server.walletPictures.values().iterator().next();
        Bitmap sent = BitmapFactory.decodeByteArray(received, 0, received.length);
        assertEquals("160x240", sent.getWidth() + "x" + sent.getHeight());

        page.findViewById(R.id.tv_history).performClick();
        RecyclerView walletList = rows(page, R.id.hisotry_list);
        RecyclerView.Adapter pending = walletList.getAdapter();
        assertEquals(1, pending.getItemCount());
        assertEquals(R.drawable.chk_pending, shadowOf(((ImageView) walletList.getChildAt(0).findViewById(R.id.ivStatus)).getDrawable()).getCreatedFromResId());
        assertEquals("", text(walletList.getChildAt(0), R.id.tvTAmount));
        page.findViewById(R.id.tv_Recevied).performClick();
        // Tapping Received swaps in a new adapter, so the test waits for an adapter other than the
        // pending one before counting rows.
        waitFor(() -> walletList.getAdapter() != pending && walletList.getChildCount() > 0);
        assertEquals(1, walletList.getAdapter().getItemCount());
        assertEquals(R.drawable.chk_true, shadowOf(((ImageView) walletList.getChildAt(0).findViewById(R.id.ivStatus)).getDrawable()).getCreatedFromResId());

        WalletHistoryActivity history = Robolectric.buildActivity(WalletHistoryActivity.class).setup().get();
        View root = history.getWindow().getDecorView();
        RecyclerView list = rows(root, R.id.recyclerview_holidayList);
        assertEquals("9876543210", text(list.getChildAt(0), R.id.tvMobile));
        // In the standalone history activity, the first list shows the request. Its pending tab
        // returns nothing, so the list is hidden and the empty text is shown.
        root.findViewById(R.id.tvPending).performClick();
        waitFor(() -> root.findViewById(R.id.recyclerview_holidayList).getVisibility() == View.GONE);
        assertEquals("No Wallet History Found!..", text(root, R.id.tv_noreponse));
    }

    @Test
    public void interTransferIsListedAndARowRefreshSettlesIt() throws Exception {
        MainActivity main = openMainWithBalance();
        View page = openPage(main, R.id.nav_InterTransfer);
        type(page, R.id.edt_amount, "3");
        page.findViewById(R.id.img_transfer).performClick();
        // Transfer with no target app chosen is refused with a toast and no request is made.
        assertEquals("Select App For Transfer Amount", lastToast());
        page.findViewById(R.id.img_app1).performClick();
        type(page, R.id.edt_remark, "gift");
        page.findViewById(R.id.img_transfer).performClick();
        waitFor(() -> "Rs. 3 sent to Hair Style".equals(lastToast()));

        page.findViewById(R.id.tv_history).performClick();
        RecyclerView history = rows(page, R.id.hisotry_list);
        View row = history.getChildAt(0);
        assertEquals("Hair Style", text(row, R.id.tvAppName));
        assertEquals("gift", text(row, R.id.tvRemark));
        assertEquals("Sent", text(row, R.id.tvDeductionBalance));
        // A pending row stays enabled so tapping it refreshes its status. Once the refresh settles
        // it to success, the row is disabled.
        assertTrue(row.isEnabled());
        ImageView pending = row.findViewById(R.id.ivStatus);
        assertEquals(R.drawable.history_pending, shadowOf(pending.getDrawable()).getCreatedFromResId());
        String backend = unreachable();
        row.performClick();
        waitFor(() -> "Please Try Again After Sometimes !...".equals(lastToast()));
        AppConstants.baseUrl = backend;
        row.performClick();
        waitFor(() -> !history.getChildAt(0).isEnabled());
        ImageView status = history.getChildAt(0).findViewById(R.id.ivStatus);
        assertEquals(R.drawable.history_success, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void topUsersAndGroupListTheReferralsAndAMemberOpensTheirOwnGroup() throws Exception {
        // Rudolph's own referral code from the register reply is used to register Dasher under
        // Rudolph, so Rudolph has one joining.
        String rudolphsCode = register("Rudolph", "9123456789", SANTA_CODE).getJSONObject("details").getString("referral_code");
        register("Dasher", "9123456780", rudolphsCode);
        MainActivity main = openMain();
        View top = openPage(main, R.id.nav_Top10User);
        View first = rows(top, R.id.recyclerview).getChildAt(0);
        assertEquals("Santa", text(first, R.id.tv_name));
        assertEquals("10", text(first, R.id.tv_totaljoining));

        View group = openPage(main, R.id.nav_Downline);
        RecyclerView members = rows(group, R.id.recyclerview);
        // The group page lists only direct referrals: one row, Rudolph. Tapping a row opens that
        // member's own group in a new fragment.
        assertEquals(1, members.getAdapter().getItemCount());
        assertEquals("Rudolph", text(members.getChildAt(0), R.id.tv_name));
        assertEquals("1", text(members.getChildAt(0), R.id.tv_totaljoining));

        members.getChildAt(0).performClick();
        waitFor(() -> shown(main) instanceof DownlineFragment);
        Fragment rudolphs = shown(main);
        View dasher = rows(rudolphs.getView(), R.id.recyclerview).getChildAt(0);
        assertEquals("Dasher", text(dasher, R.id.tv_name));
        dasher.performClick();
        waitFor(() -> shown(main) != rudolphs && shown(main).getView() != null);
        // Dasher referred nobody, so his group page shows the empty text instead of a list.
        assertEquals(View.VISIBLE, shown(main).getView().findViewById(R.id.tv_response).getVisibility());
        assertEquals("Nothing to show", text(shown(main).getView(), R.id.tv_response));

        // Each back press is sent as a down and an up event. Idling runs the fragment
        // transactions, so two presses return to the first group page.
        for (int back = 0; back < 2; back++) {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shown(main) instanceof DownlineFragment2);
        assertEquals("Rudolph", text(rows(shown(main).getView(), R.id.recyclerview).getChildAt(0), R.id.tv_name));
    }
}
