/*
 * Lists the user's wallet transactions under transfer, pending and received tabs, and loads ads.
 * onCreate binds the views, starts a first fetch for the transfer tab when online, and wires each
 * tab to recolour the tab row, set the static historyType and selectedTab, and start a new
 * FetchWalletHistoryTask. Each task sends a GET to the wallet path with historyType appended. On
 * the UI thread it then handles status codes, flattens the grouped reply into two lists and hands
 * them to a new TransactionAdapter. historyType and selectedTab are static, so every instance of
 * this screen and every running task share them.
 */
package com.galvonia.chrtismasgifanim.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.adapter.TransactionAdapter;
import com.galvonia.chrtismasgifanim.fragment.HomeFragment;
import com.galvonia.chrtismasgifanim.network.AuthJsonParser;
import com.galvonia.chrtismasgifanim.storage.SmsDatabaseHelper;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AdManager;
import com.galvonia.chrtismasgifanim.utils.AppConstants;
import com.galvonia.chrtismasgifanim.utils.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletHistoryActivity extends AppCompatActivity {
    /**
     * Last path segment of the wallet request. The background step reads it only when it builds
     * the request, so a tab tapped before an earlier task gets there also changes that task's
     * path.
     */
    public static String historyType = "";
    RecyclerView historyList;
    private SmsDatabaseHelper walletDb;
    private TransactionAdapter historyAdapter;
    TextView noResponseText, transferTab, pendingTab, receivedTab;
    private JSONObject response;
    /**
     * Set to 1, 2 or 3 by the three tabs and to 1 by the first load; it starts at 0 and, being
     * static, keeps its value after the screen closes.
     */
    public static int selectedTab = 0;
    private android.support.v7.app.ActionBar actionBar;
    private LinearLayout adLayout;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

        // Placed after finish so that the slide_in/slide_out pair is used as the exit animation.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallethistory);

        walletDb = new SmsDatabaseHelper(getApplicationContext());
        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Wallet History");

        historyList = (RecyclerView) findViewById(R.id.recyclerview_holidayList);
        adLayout = (LinearLayout) findViewById(R.id.adViewLayout);

        transferTab = (TextView) findViewById(R.id.tvTransfer);
        pendingTab = (TextView) findViewById(R.id.tvPending);
        receivedTab = (TextView) findViewById(R.id.tvRecieved);

        noResponseText = (TextView) findViewById(R.id.tv_noreponse);

        /*------loading data -----*/
        if (AdHelper.isNetworkAvailable(WalletHistoryActivity.this, true)) {
            historyType = "transfer";
            selectedTab = 1;
            new FetchWalletHistoryTask().execute(new String[0]);
        }

        String adType = AdHelper.getStoredSetting(WalletHistoryActivity.this);
        // HomeFragment.dataLoaded picks the first ad argument (0 when true, 1 when false), and
        // HomeFragment.selectedTab is passed as the second. The setting "0" uses AdManager and "1"
        // uses AdHelper; any other value, or a null Prefs.getKey1(), loads nothing.
        if (HomeFragment.dataLoaded) {
            if (adType != null && adType.equals("0")) {
                if (Prefs.getKey1() != null) {
                    AdManager.loadInterstitialAd(0, HomeFragment.selectedTab, getApplicationContext());
                    AdManager.loadBannerAd(0, HomeFragment.selectedTab, adLayout, getApplicationContext());
                }
            } else if (adType != null && adType.equals("1")) {
                if (Prefs.getKey1() != null) {
                    AdHelper.loadInterstitial(0, HomeFragment.selectedTab, getApplicationContext());
                    AdHelper.loadBanner(0, HomeFragment.selectedTab, adLayout, getApplicationContext());
                }
            }
        } else {
            if (adType != null && adType.equals("0")) {
                if (Prefs.getKey1() != null) {
                    AdManager.loadInterstitialAd(1, HomeFragment.selectedTab, getApplicationContext());
                    AdManager.loadBannerAd(1, HomeFragment.selectedTab, adLayout, getApplicationContext());
                }
            } else if (adType != null && adType.equals("1")) {
                if (Prefs.getKey1() != null) {
                    AdHelper.loadInterstitial(1, HomeFragment.selectedTab, getApplicationContext());
                    AdHelper.loadBanner(1, HomeFragment.selectedTab, adLayout, getApplicationContext());
                }
            }
        }

        // Every tab listener follows the same steps: set the static type and tab number, give its
        // own tab the primary colour and the other two the accent colour, and start a new task,
        // because an AsyncTask instance can execute only once.
        transferTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyType = "transfer";
                selectedTab = 1;
                transferTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                pendingTab.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                receivedTab.setBackgroundColor(getResources().getColor(R.color.colorAccent));

                if (AdHelper.isNetworkAvailable(WalletHistoryActivity.this, true)) {
                    new FetchWalletHistoryTask().execute(new String[0]);
                }
            }
        });

        pendingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyType = "pending";
                selectedTab = 2;
                transferTab.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                pendingTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                receivedTab.setBackgroundColor(getResources().getColor(R.color.colorAccent));

                if (AdHelper.isNetworkAvailable(WalletHistoryActivity.this, true)) {
                    new FetchWalletHistoryTask().execute(new String[0]);
                }
            }
        });

        receivedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyType = "transfer";
                selectedTab = 3;
                transferTab.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                pendingTab.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                receivedTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                if (AdHelper.isNetworkAvailable(WalletHistoryActivity.this, true)) {
                    new FetchWalletHistoryTask().execute(new String[0]);
                }
            }
        });
    }

    /**
     * Each run owns its types and items lists. fetchHistory stores the reply in this task's
     * response field off the UI thread, and showHistory copies it to the activity and builds the
     * list on the UI thread.
     */
    class FetchWalletHistoryTask extends AsyncTask {
        AuthJsonParser client;
        /**
         * This field shadows the activity's response; the background step writes this one, and
         * showHistory writes the activity's copy.
         */
        JSONObject response;
        /**
         * Holds one entry for each top-level key of the data object, in the order the key iterator
         * returns them.
         */
        ArrayList<String> types;
        /**
         * Holds every transaction from all keys as one flat list, with each key's array appended
         * in turn.
         */
        ArrayList<JSONObject> items;

        public FetchWalletHistoryTask() {
            this.client = new AuthJsonParser();
            types = new ArrayList<>();
            items = new ArrayList<>();
        }

        /**
         * Sends an empty map by GET to baseUrl + wallet path + "/" + historyType with the stored
         * token; historyType "pending" gives ".../pending". An exception and a null reply both
         * return null.
         */
        protected JSONObject fetchHistory(final String... arg0) {
            try {
                final HashMap<String, String> postData = new HashMap<String, String>();
                response = this.client.request(AppConstants.baseUrl + AppConstants.getAllWalletPath+"/"+ historyType, "GET", postData,
                        AdHelper.getPreference(AppConstants.tokenKey, WalletHistoryActivity.this));
                if (response != null) {
                    Log.d("JSON result", response.toString());
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Status codes are handled first. finish() for codes 25 and 999 does not end this method,
         * so the flag handling below still runs on the closing screen.
         */
        protected void showHistory(final JSONObject response) {
            AdHelper.hideProgressDialog();

            try {
                WalletHistoryActivity.this.response = response;
                if (WalletHistoryActivity.this.response != null) {
                    String statusCode = WalletHistoryActivity.this.response.getString(AppConstants.statusCodeKey);
                    // Code 5 only clears the stored ad type here; the list is still built or
                    // hidden according to the flag.
                    if (statusCode != null && statusCode.equals("5")) {
                        AdHelper.savePreference(AppConstants.adTypeKey, null, WalletHistoryActivity.this);
                    } else if (statusCode != null && statusCode.equals("25")) {
                        /*---------clearing session token and id--------*/
                        AdHelper.savePreference(AppConstants.tokenKey, null, WalletHistoryActivity.this);
                        AdHelper.savePreference(AppConstants.idKey, null, WalletHistoryActivity.this);
                        AdHelper.savePreference(AppConstants.notificationTypeKey, null, WalletHistoryActivity.this);
                        Intent LoginIntent = new Intent(WalletHistoryActivity.this, LoginActivity.class);
                        startActivity(LoginIntent);
                        finish();
                    } else if (statusCode != null && statusCode.equals("999")) {
                        /*---------clearing session token and id--------*/
                        AdHelper.savePreference(AppConstants.tokenKey, null, WalletHistoryActivity.this);
                        AdHelper.savePreference(AppConstants.idKey, null, WalletHistoryActivity.this);
                        AdHelper.savePreference(AppConstants.notificationTypeKey, null, WalletHistoryActivity.this);
                        Intent LoginIntent = new Intent(WalletHistoryActivity.this, LoginActivity.class);
                        startActivity(LoginIntent);
                        finish();
                    }

                    if (WalletHistoryActivity.this.response.getString(AppConstants.flagKey).equals("true")) {
                        //--------- success with data --------//
                        String data = WalletHistoryActivity.this.response.getString(AppConstants.dataKey);
                        // The server's empty case "[]" would make new JSONObject throw, so it is
                        // screened out first. Any other text must be an object whose every value
                        // is a JSON array; otherwise the parse throws, and the catch leaves the
                        // previous list on screen.
                        if (data != null && !data.equals("[]")) {
                            JSONObject walletObject = new JSONObject(data);
                            Iterator<String> iter = walletObject.keys();
                            // For data {"a":[x,y],"b":[z]}, types becomes [a, b] and items becomes
                            // [x, y, z], so the two lists passed to the adapter differ in length.
                            while(iter.hasNext()) {
                                String key = iter.next();
                                types.add(key);
                                data = walletObject.getString(key);

                                JSONArray array = new JSONArray(data);
                                if(array != null) {
                                    for (int i=0;i<array.length();i++){
                                        JSONObject item = array.getJSONObject(i);
                                        items.add(item);
                                    }
                                } else {
                                    noResponseText.setVisibility(View.VISIBLE);
                                    noResponseText.setText("No Wallet History Found!..");
                                }
                            }

                            // A new adapter replaces the old one on every successful load, so
                            // after a tab switch only the items from this run are shown.
                            historyList.setHasFixedSize(true);
                            final LinearLayoutManager layoutManager = new LinearLayoutManager(WalletHistoryActivity.this);
                            layoutManager.setOrientation(RecyclerView.VERTICAL);
                            historyList.setLayoutManager(layoutManager);
                            historyAdapter = new TransactionAdapter(WalletHistoryActivity.this, types, items);
                            historyList.setAdapter(historyAdapter);
                            historyList.setVisibility(View.VISIBLE);
                            noResponseText.setVisibility(View.GONE);

                        } else {
                            // Reached when data is the literal "[]" or a null value.
                            historyList.setVisibility(View.GONE);
                            noResponseText.setVisibility(View.VISIBLE);
                            noResponseText.setText("No Wallet History Found!..");
                        }
                    } else {
                        // A false flag shows the server message both in the text view and as a
                        // toast.
                        historyList.setVisibility(View.GONE);
                        noResponseText.setVisibility(View.VISIBLE);
                        noResponseText.setText(WalletHistoryActivity.this.response.getString(AppConstants.messageKey));
                        Toast.makeText(WalletHistoryActivity.this, WalletHistoryActivity.this.response.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Any earlier list is hidden so that it is not taken for this load's result.
                    historyList.setVisibility(View.GONE);
                    noResponseText.setVisibility(View.VISIBLE);
                    noResponseText.setText("Please Try Again After Sometimes !...");
                }
            } catch (JSONException e) {
                // The progress dialog was already hidden before the try block, so a parse error
                // leaves the screen usable, showing whatever it showed before.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // The lists belong to this task and are emptied before the dialog appears and the
            // fetch starts.
            types.clear();
            items.clear();
            AdHelper.showProgressDialog(WalletHistoryActivity.this);
        }

        @Override
        protected Object doInBackground(final Object[] params) {
            // execute passes its String[] through the raw varargs call as the array itself, so
            // this cast holds; fetchHistory ignores the strings.
            return this.fetchHistory((String[]) params);
        }

        @Override
        protected void onPostExecute(final Object result) {
            // A null result passes through the cast and selects the retry branch in showHistory.
            this.showHistory((JSONObject) result);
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
