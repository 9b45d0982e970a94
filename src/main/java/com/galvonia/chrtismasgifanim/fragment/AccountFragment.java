/*
 * Shows the signed-in user's earnings summary. onCreateView loads ads through one of two ad
 * helpers, picked by a stored setting, and finds the views. If the network check passes, it starts
 * AccountTask, which fetches the earning report with the stored token. The task hides the main
 * layout and shows a progress dialog. It then sends a GET off the main thread and, back on the
 * main thread, either fills the income, expense and balance views or swaps in the no-results
 * layout with the server's message. A response code can also clear the ad type setting, or wipe
 * the stored login and open LoginActivity.
 */
package com.galvonia.chrtismasgifanim.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvonia.chrtismasgifanim.Activity.LoginActivity;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.network.AuthJsonParser;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AdManager;
import com.galvonia.chrtismasgifanim.utils.AppConstants;
import com.galvonia.chrtismasgifanim.utils.Prefs;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the views found in onCreateView as fields so AccountTask's callbacks can update them once
 * the request returns, and keeps the last parsed reply in response.
 */
@SuppressLint("ValidFragment")
public class AccountFragment extends android.support.v4.app.Fragment {

    private static final String TAG = AccountFragment.class.getSimpleName();
    private TextView selfEarningView, downEarningView, expenseWalletView, totalView, interTransferView, responseTextView, responseView, extraEarningView;
    private LinearLayout mainLayout, adViewLayout;
    private LinearLayout noResultsLayout;
    private JSONObject response;
    private ProgressBar progressBar;

    Context context;
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myaccount,
                container, false);
        // Cached because the code "5" branch of onPostExecute uses this field for its preference
        // write and toast instead of calling getContext() again.
        context = getContext();
        adViewLayout = (LinearLayout) rootView.findViewById(R.id.adViewLayout);
        // The stored setting selects which ad provider loads the ads
        String adType = AdHelper.getStoredSetting(getContext());
        // Only the values "0" and "1" load ads, and both also need Prefs.getKey1() to be non-null;
        // a null or any other setting loads no ads at all.
        if (adType!=null && adType.equals("0")) {
            if (Prefs.getKey1() != null) {
                AdManager.loadInterstitialAd(0, 0, getActivity().getApplicationContext());
                AdManager.loadBannerAd(0, 0, adViewLayout, getActivity().getApplicationContext());
            }
        } else if (adType!=null && adType.equals("1")) {
            if (Prefs.getKey1() != null) {
                AdHelper.loadInterstitial(0, 0, getActivity().getApplicationContext());
                AdHelper.loadBanner(0, 0, adViewLayout, getActivity().getApplicationContext());
            }
        }

        progressBar = (ProgressBar) rootView.findViewById(R.id.prg_view);
        selfEarningView = (TextView) rootView.findViewById(R.id.tv_selfearning);
        downEarningView = (TextView) rootView.findViewById(R.id.tv_downearning);
        extraEarningView = (TextView) rootView.findViewById(R.id.tv_extraearning);
        responseView = (TextView) rootView.findViewById(R.id.tv_response);
        responseTextView = (TextView) rootView.findViewById(R.id.tv_responsetext);
        expenseWalletView = (TextView) rootView.findViewById(R.id.tv_expanse_wallet);
        totalView = (TextView) rootView.findViewById(R.id.tv_total);
        interTransferView = (TextView) rootView.findViewById(R.id.tv_intertransfer);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.llmain);
        noResultsLayout = (LinearLayout) rootView.findViewById(R.id.llNores);

        // With no network the request never starts, so the no-results layout and retry text are
        // shown here and AccountTask never runs.
        boolean hasData = AdHelper.isNetworkAvailable(getContext(), true);
        if(hasData) {
        // Started only after every view lookup above, because onPreExecute and onPostExecute write
        // to those fields.
        new AccountTask().execute();
        } else {
            mainLayout.setVisibility(View.GONE);
            noResultsLayout.setVisibility(View.VISIBLE);
            responseTextView.setText("Please Try Again After Sometimes !...");
            responseView.setBackground(getResources().getDrawable(R.drawable.blockinternet));
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Inner (non-static) task, so it reads the fragment's fields and getActivity() directly; the
     * params given to execute are ignored and no progress is published.
     */
    class AccountTask extends AsyncTask<String, String, JSONObject> {

        JSONObject result;
        AuthJsonParser apiClient = new AuthJsonParser();
        @Override
        protected JSONObject doInBackground(String... params) {

            try {
                HashMap<String, String> hashMap = new HashMap<>();
                // Sends an empty parameter map, so the stored token is the only per-user input to
                // the report request.
                result = apiClient.request(AppConstants.baseUrl + AppConstants.earningReportPath, "GET", hashMap, AdHelper.getPreference(AppConstants.tokenKey,getActivity()));
                // A null reply or any exception ends in a null return, which onPostExecute shows
                // as the retry message.
                if (result != null) {
                    Log.d("JSON result", result.toString());
                    return result;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPreExecute() {

            // Hidden until a reply arrives; only a "true" flag makes it visible again.
            mainLayout.setVisibility(View.GONE);
            AdHelper.showProgressDialog(AccountFragment.this.getContext());

        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(JSONObject jsonObject) {

            // Hidden before the activity check so the dialog is dismissed even when the result is
            // dropped.
            AdHelper.hideProgressDialog();
            // The page may have gone while the request ran; with no activity there is nothing to show.
            if (getActivity() == null) {
                return;
            }
            try {

                response = jsonObject;

                if (response != null) {
                    // Read up front so both the failure branch and the code branches can show it;
                    // a missing message key throws JSONException, which skips every step below.
                    String msg = response.getString(AppConstants.messageKey);
                    // The flag is compared as text, so only the exact string "true" counts as
                    // success.
                    if (response.getString(AppConstants.flagKey).equals("true")) {
                        mainLayout.setVisibility(View.VISIBLE);
                        // The data value is read as a string and parsed a second time, so it must
                        // hold a JSON object; an array or a missing field throws after mainLayout
                        // has already been made visible, leaving its old text in place.
                        String dataString = response.getString(AppConstants.dataKey);
                        JSONObject data = new JSONObject(dataString);
                        String income = data.getString(AppConstants.incomeKey);
                        String expense = data.getString(AppConstants.expenseKey);
                        String balance = data.getString(AppConstants.balanceKey);

                        // Balance gets only a leading space, while income and expense get the
                        // R.string.Rs prefix; a balance of "50" shows as " 50".
                        totalView.setText(" "+balance);
                        selfEarningView.setText(getResources().getString(R.string.Rs)+" "+income);
                        expenseWalletView.setText(getResources().getString(R.string.Rs)+" "+expense);
                    } else {
                        mainLayout.setVisibility(View.GONE);
                        noResultsLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(),
                                response.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();

                        responseTextView.setText(msg);
                        responseView.setBackground(getResources().getDrawable(R.drawable.blockinternet));
                    }

                    // Checked after the flag branch, so its effects come on top of whichever
                    // branch ran; a missing code key throws JSONException and ends the method.
                    String code = response.getString(AppConstants.codeKey);
                    // Code "5" stores null under the ad type key and shows the message both in the
                    // error layout and as a toast.
                    if (code != null && code.equals("5")) {

                        AdHelper.savePreference(
                                AppConstants.adTypeKey, null,
                                context);
                        mainLayout.setVisibility(View.GONE);
                        noResultsLayout.setVisibility(View.VISIBLE);
                        responseView.setBackground(getResources().getDrawable(R.drawable.blockinternet));
                        responseTextView.setText(msg);
                        Toast.makeText(context,
                                response.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();
                    } else if(code != null && code.equals("25")) {

                        // Clear the stored login data and return to the login screen
                        AdHelper.savePreference(
                                AppConstants.tokenKey, null,
                                AccountFragment.this.getContext());
                        AdHelper.savePreference(
                                AppConstants.idKey, null,
                                AccountFragment.this.getContext());
                        AdHelper.savePreference(AppConstants.notificationTypeKey, null,
                                AccountFragment.this.getContext());
                        Intent loginIntent = new Intent(AccountFragment.this.getActivity(),
                                LoginActivity.class);
                        AccountFragment.this.startActivity(loginIntent);
                        // The hosting activity is finished so the user lands on the login screen;
                        // getActivity() was already checked non-null above.
                        AccountFragment.this.getActivity().finish();
                    } else if(code != null && code.equals("999")) {

                        AdHelper.savePreference(
                                AppConstants.tokenKey, null,
                                AccountFragment.this.getContext());
                        AdHelper.savePreference(
                                AppConstants.idKey, null,
                                AccountFragment.this.getContext());
                        AdHelper.savePreference(AppConstants.notificationTypeKey, null,
                                AccountFragment.this.getContext());
                        Intent loginIntent = new Intent(AccountFragment.this.getActivity(),
                                LoginActivity.class);
                        AccountFragment.this.startActivity(loginIntent);
                        AccountFragment.this.getActivity().finish();
                    }

                } else {
                    // A null reply (failed request or exception) shows the retry text without
                    // changing responseView's background.
                    mainLayout.setVisibility(View.GONE);
                    noResultsLayout.setVisibility(View.VISIBLE);
                    responseTextView.setText("Please Try Again After Sometimes !...");
                }

            } catch (JSONException e) {
                // Processing stops at the failing step, and any view changes made before it stay
                // as they are.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

        }
    }

}
