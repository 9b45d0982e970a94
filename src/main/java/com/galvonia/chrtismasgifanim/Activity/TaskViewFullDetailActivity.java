/*
 * Shows the ad statistics for one of four task tabs. onCreate reads the tab id and name from the
 * launching intent, picks a logo, starts ad loading and, if the network is up, runs
 * FetchTaskDetailTask. That task does a GET to the click-report path with the task id appended and
 * the stored token, then fills eight counters from the reply's data object. Server status codes 5,
 * 25 and 999 then clear stored preferences, and the last two also send the user to LoginActivity.
 * The task reads the views that onCreate binds, so all of them are found before the task is
 * started at the end of onCreate.
 */
package com.galvonia.chrtismasgifanim.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.network.AuthJsonParser;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AdManager;
import com.galvonia.chrtismasgifanim.utils.AppConstants;
import com.galvonia.chrtismasgifanim.utils.Prefs;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskViewFullDetailActivity extends AppCompatActivity {
    public LinearLayout mainLayout;
    public ImageView logoImage;
    public TextView tabNameText;
    public LinearLayout noResultLayout;
    private TextView responseText;
    private android.support.v7.app.ActionBar actionBar;
    /**
     * Tab id parsed from the intent; it picks the logo and is also the last path segment of the
     * report request that the background step builds.
     */
    int taskId;
    private CardView iViewCard, clickCard, dViewCard, downloadCard;
    private TextView totalIViewText, totalClickText, totalDViewText, totalDownloadText, completeIViewText, downloadClickText,
            downloadDViewText, downloadDText;
    public LinearLayout adLayout;



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

        // Runs after finish so that the slide_in/slide_out pair is used as the exit animation of
        // this screen.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_view_full_detail);

        adLayout = (LinearLayout) findViewById(R.id.adViewLayout);
        String taskName = getIntent().getStringExtra(AppConstants.nameKey);
        // The stored setting picks the ad network: "0" loads through AdManager, "1" through
        // AdHelper, and null or any other value loads no ads; both paths also need Prefs.getKey1()
        // to be non-null, and this screen always passes 1, 0 as the first two arguments.
        String adType = AdHelper.getStoredSetting(getApplicationContext());
        if (adType != null && adType.equals("0")) {
            if (Prefs.getKey1() != null) {
                AdManager.loadInterstitialAd(1, 0, getApplicationContext());
                AdManager.loadBannerAd(1, 0, adLayout, getApplicationContext());
            }
        } else if (adType != null && adType.equals("1")) {
            if (Prefs.getKey1() != null) {
                AdHelper.loadInterstitial(1, 0, getApplicationContext());
                AdHelper.loadBanner(1, 0, adLayout, getApplicationContext());
            }
        }

        logoImage = (ImageView) findViewById(R.id.ivTabLogo);
        tabNameText = (TextView) findViewById(R.id.tvTabName);
        mainLayout = (LinearLayout) findViewById(R.id.llmain);
        noResultLayout = (LinearLayout) findViewById(R.id.llNores);
        responseText = (TextView) findViewById(R.id.tv_response);

        iViewCard = (CardView) findViewById(R.id.cvIView);
        clickCard = (CardView) findViewById(R.id.cvClick);
        dViewCard = (CardView) findViewById(R.id.cvDView);
        downloadCard = (CardView) findViewById(R.id.cvDownload);

        totalIViewText = (TextView) findViewById(R.id.tvTotalIView);
        completeIViewText = (TextView) findViewById(R.id.tvCompleteIView);
        totalClickText = (TextView) findViewById(R.id.tvTotalClick);
        downloadClickText = (TextView) findViewById(R.id.tvDownloadClick);
        totalDViewText = (TextView) findViewById(R.id.tvTotalDView);
        downloadDViewText = (TextView) findViewById(R.id.tvDownloadDView);
        totalDownloadText = (TextView) findViewById(R.id.tvTotalDOwnload);
        downloadDText = (TextView) findViewById(R.id.tvDownloadD);

        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The tab id extra must be a decimal integer string; a missing extra or non-numeric text
        // makes parseInt throw and onCreate fail. Ids 1 to 4 each set a logo and use the name for
        // the tab label and title; any other id leaves logo, label and title unchanged.
        taskId = Integer.parseInt(getIntent().getStringExtra(AppConstants.tabIdKey));
        if (taskId == 1) {
            logoImage.setImageDrawable(getResources().getDrawable(R.drawable.diwali));
            tabNameText.setText(taskName);
            actionBar.setTitle(taskName);
        } else if (taskId == 2) {
            logoImage.setImageDrawable(getResources().getDrawable(R.drawable.sms));
            tabNameText.setText(taskName);
            actionBar.setTitle(taskName);
        } else if (taskId == 3) {
            logoImage.setImageDrawable(getResources().getDrawable(R.drawable.gif));
            tabNameText.setText(taskName);
            actionBar.setTitle(taskName);
        } else if (taskId == 4) {
            logoImage.setImageDrawable(getResources().getDrawable(R.drawable.rangoli));
            tabNameText.setText(taskName);
            actionBar.setTitle(taskName);
        }


        /*------loading data -----*/
        if (AdHelper.isNetworkAvailable(getApplicationContext(), true)) {
            new FetchTaskDetailTask().execute(new String[0]);
        } else {
            mainLayout.setVisibility(View.GONE);
            responseText.setVisibility(View.VISIBLE);
            responseText.setText("Please Try Again After Sometimes !...");
        }
    }

    /**
     * Raw AsyncTask: doInBackground runs fetchDetail off the UI thread, and onPostExecute passes
     * the JSON, or null, to showDetail on the UI thread; onPreExecute shows the progress dialog
     * that showDetail hides.
     */
    class FetchTaskDetailTask extends AsyncTask {
        AuthJsonParser client;
        private JSONObject detail;
        JSONObject result;

        public FetchTaskDetailTask() {
            this.client = new AuthJsonParser();
        }

        /**
         * Sends an empty parameter map by GET to baseUrl + report path + "/" + taskId (task 3
         * gives ".../3") with the saved token. An exception and a null reply both return null,
         * which showDetail treats as a failed load.
         */
        protected JSONObject fetchDetail(final String... arg0) {
            try {
                final HashMap<String, String> postData = new HashMap<String, String>();
                result = this.client.request(AppConstants.baseUrl + AppConstants.realClickReportPath + "/" + taskId, "GET", postData,
                        AdHelper.getPreference(AppConstants.tokenKey, getApplicationContext()));
                if (result != null) {
                    Log.d("JSON result", result.toString());
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * A non-null reply goes through two independent passes: the flag chooses between the
         * counters and the server message, then the status code can replace that view or leave the
         * screen. Each getString throws JSONException when its key is missing, which jumps to the
         * catch and skips every later step, including the status check.
         */
        protected void showDetail(final JSONObject response) {
            AdHelper.hideProgressDialog();

            try {
                detail = response;
                if (detail != null) {
                    if (detail.getString(AppConstants.flagKey).equals("true")) {
                        mainLayout.setVisibility(View.VISIBLE);
                        noResultLayout.setVisibility(View.GONE);

                        // The data value is read as text and parsed again into its own object
                        // before the counters are taken from it.
                        String data = detail.getString(AppConstants.dataKey);
                        JSONObject dataObj = new JSONObject(data);

                        String interstitialClicks = dataObj.getString(AppConstants.interstitialClickKey);
                        String clicks = dataObj.getString(AppConstants.clickKey);
                        String totalInterstitialClicks = dataObj.getString(AppConstants.totalInterstitialClickKey);
                        String totalClicks = dataObj.getString(AppConstants.totalClickKey);
                        String totalDownloads = dataObj.getString(AppConstants.totalDownloadKey);
                        String totalInterstitialDownloads = dataObj.getString(AppConstants.totalInterstitialDownloadKey);
                        String interstitialDownloads = dataObj.getString(AppConstants.interstitialDownloadKey);
                        String downloads = dataObj.getString(AppConstants.downloadKey);


                        // The counters are shown in pairs: interstitial clicks with their total,
                        // clicks with their total, interstitial downloads with their total, and
                        // downloads with their total. The view names do not follow the key names,
                        // so this mapping is the only place that fixes which number lands in which
                        // view.
                        totalIViewText.setText(interstitialClicks);
                        completeIViewText.setText(totalInterstitialClicks);
                        totalClickText.setText(clicks);
                        downloadClickText.setText(totalClicks);
                        totalDViewText.setText(interstitialDownloads);
                        downloadDViewText.setText(totalInterstitialDownloads);
                        totalDownloadText.setText(downloads);
                        downloadDText.setText(totalDownloads);

                        // The counts are compared as text, so only the exact string "0" hides
                        // cards. A zero click count hides both the click card and the interstitial
                        // view card, and a zero download count hides both cards on the download
                        // side; nothing here shows them again.
                        if(clicks.equals("0")){
                            clickCard.setVisibility(View.GONE);
                            iViewCard.setVisibility(View.GONE);
                        }
                        if(downloads.equals("0")){
                            dViewCard.setVisibility(View.GONE);
                            downloadCard.setVisibility(View.GONE);
                        }


                    } else {
                        mainLayout.setVisibility(View.GONE);
                        noResultLayout.setVisibility(View.VISIBLE);
                        responseText.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), detail.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();
                        responseText.setText(detail.getString(AppConstants.messageKey));
                    }
                    /*----- checking status code ---------*/
                    String statusCode = detail.getString(AppConstants.statusCodeKey);
                    if (statusCode != null && statusCode.equals("5")) {
                        AdHelper.savePreference(AppConstants.adTypeKey, null, getApplicationContext());
                        mainLayout.setVisibility(View.GONE);
                        noResultLayout.setVisibility(View.VISIBLE);
                        responseText.setVisibility(View.VISIBLE);
                        responseText.setText(detail.getString(AppConstants.messageKey));
                        Toast.makeText(getApplicationContext(), detail.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();
                    } else if (statusCode != null && statusCode.equals("25")) {
                        /*---------clearing session token and id--------*/
                        AdHelper.savePreference(AppConstants.tokenKey, null, getApplicationContext());
                        AdHelper.savePreference(AppConstants.idKey, null, getApplicationContext());
                        AdHelper.savePreference(AppConstants.notificationTypeKey, null, getApplicationContext());
                        // This screen is finished after the login screen starts, so pressing back
                        // from login does not return to a report whose session has just been
                        // cleared.
                        Intent LoginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(LoginIntent);
                        finish();
                    } else if (statusCode != null && statusCode.equals("999")) {
                        /*---------clearing session token and id--------*/
                        AdHelper.savePreference(AppConstants.tokenKey, null, getApplicationContext());
                        AdHelper.savePreference(AppConstants.idKey, null, getApplicationContext());
                        AdHelper.savePreference(AppConstants.notificationTypeKey, null, getApplicationContext());
                        Intent LoginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(LoginIntent);
                        finish();
                    }
                } else {
                    // A null reply covers both a network exception and an empty result from
                    // fetchDetail.
                    mainLayout.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.VISIBLE);
                    responseText.setVisibility(View.VISIBLE);
                    responseText.setText("Please Try Again After Sometimes !...");
                }
            } catch (JSONException e) {
                // The dialog is already hidden at this point, because hideProgressDialog runs
                // before the try block.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            AdHelper.showProgressDialog(TaskViewFullDetailActivity.this);
            // The main layout stays hidden during the load and becomes visible again only on a
            // "true" flag.
            mainLayout.setVisibility(View.GONE);
        }

        @Override
        protected Object doInBackground(final Object[] params) {
            // execute is given a String[], which the raw varargs call passes on as the array
            // itself, so the cast holds; fetchDetail does not read the strings.
            return this.fetchDetail((String[]) params);
        }

        @Override
        protected void onPostExecute(final Object result) {
            // A null result passes through the cast and selects the retry branch in showDetail.
            this.showDetail((JSONObject) result);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // The action bar's up arrow closes the screen with the same slide animation as the
            // back key.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

}
