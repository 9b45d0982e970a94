/*
 * Fetches the user's downline list and shows it in a RecyclerView. onCreateView loads ads as
 * picked by the stored setting, finds the views and, when the network check passes, creates the
 * items list and starts DownlineTask. The task POSTs the stored user id with status "0" and the
 * stored token. Back on the main thread, it turns each element of the returned data array into its
 * JSON text, which DownlineAdapter2 receives together with the MainActivity stored in onAttach.
 * Empty data, a false flag or a failed request show the no-results layout with a message, and
 * response codes can clear the ad type setting or the login data and open LoginActivity.
 */
package com.galvonia.chrtismasgifanim.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvonia.chrtismasgifanim.Activity.LoginActivity;
import com.galvonia.chrtismasgifanim.MainActivity;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.adapter.DownlineAdapter2;
import com.galvonia.chrtismasgifanim.network.AuthJsonParser;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AdManager;
import com.galvonia.chrtismasgifanim.utils.AppConstants;
import com.galvonia.chrtismasgifanim.utils.Prefs;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the list views, the items list and the adapter as fields so DownlineTask can fill them
 * when the reply arrives.
 */
@SuppressLint("ValidFragment")
public class DownlineFragment2 extends android.support.v4.app.Fragment {

    private static final String TAG = DownlineFragment2.class.getSimpleName();
    private JSONObject response;
    private LinearLayout mainLayout, adViewLayout;
    private TextView responseView, responseTextView;
    RecyclerView recyclerView;
    private android.support.v7.widget.LinearLayoutManager layoutManager;
    /**
     * Created in onCreateView only when the network check passes, just before the task starts;
     * each entry is the JSON text of one element of the data array.
     */
    public ArrayList<String> items;
    public DownlineAdapter2 adapter;
    /**
     * This is static, so all instances share it. onResume() sets it back to true.
     */
    public static boolean needsRefresh = true;
    /**
     * Reassigned in every onCreateView; since it is static, it holds the bar of the most recently
     * created view for all instances.
     */
    public static ProgressBar progressBar;
    private LinearLayout noResultsLayout;
    /**
     * Set in onAttach and passed to DownlineAdapter2 when the list is built.
     */
    private MainActivity mainActivity;
    Context context;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_downline,
                container, false);
        context = getContext();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        adViewLayout = (LinearLayout) rootView.findViewById(R.id.adViewLayout);
        // The stored setting selects which ad provider loads the ads
        String adType = AdHelper.getStoredSetting(getContext());
        // Only "0" or "1" with a non-null Prefs.getKey1() load ads; any other setting, or null,
        // loads none.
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

        progressBar = (ProgressBar) rootView.findViewById(R.id.prg_hisotry);
        noResultsLayout = (LinearLayout) rootView.findViewById(R.id.llNores);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.llmain);
        responseView = (TextView) rootView.findViewById(R.id.tv_response);
        responseTextView = (TextView) rootView.findViewById(R.id.tv_responsetext);

        // Uses the context cached just above; without a network the task never runs, so the error
        // layout is shown straight away.
        boolean hasData = AdHelper.isNetworkAvailable(context, true);
        if(hasData) {
            // A fresh list for each created view, so rows from an earlier view are never appended
            // to.
            items = new ArrayList<String>();
            new DownlineTask().execute();
        } else {
            recyclerView.setVisibility(View.GONE);
            noResultsLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            responseTextView.setText("Please Try Again After Sometimes !...");

        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        needsRefresh = true;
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
     * Inner task that reads and writes the fragment's fields; the params given to execute are
     * ignored.
     */
    class DownlineTask extends AsyncTask<String, String, JSONObject> {

        JSONObject result;
        AuthJsonParser apiClient = new AuthJsonParser();
        @Override
        protected JSONObject doInBackground(String... params) {

            try {
               
                HashMap<String, String> hashMap = new HashMap<>();
                // The user id and the token both come from stored preferences, and status is
                // always sent as "0".
                String id = AdHelper.getPreference(AppConstants.idKey,
                        DownlineFragment2.this.getContext());
                hashMap.put(AppConstants.userIdKey, id);
                hashMap.put(AppConstants.statusKey, "0");
                result = apiClient.request(AppConstants.baseUrl + AppConstants.getDownLinePath, "POST", hashMap, AdHelper.getPreference(AppConstants.tokenKey,DownlineFragment2.this.getActivity()));
                // Any exception, or a null reply, ends as null, which onPostExecute turns into the
                // retry message.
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

            // Unlike the flag-failure path, the main layout keeps its current visibility while the
            // request runs.
            AdHelper.showProgressDialog(DownlineFragment2.this.getActivity());
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(JSONObject jsonObject) {

            // Dismissed before the activity check so the dialog closes even when the result is
            // dropped.
            AdHelper.hideProgressDialog();
            // The page may have gone while the request ran; with no activity there is nothing to show.
            if (getActivity() == null) {
                return;
            }
            try {

                response = jsonObject;
                if (response != null) {

                    // A missing message key throws JSONException here and skips all of the steps
                    // below.
                    String msg = response.getString(AppConstants.messageKey);

                    // Only the exact text "true" counts as success.
                    if (response.getString(AppConstants.flagKey).equals("true")) {
                       
                        String dataString = response.getString(AppConstants.dataKey);
                        // Only the exact text "[]" counts as empty; "[ ]" with a space would still
                        // parse, add no rows and show an empty list.
                        if(dataString!=null && !dataString.equals("[]")) {
                            JSONArray data = new JSONArray(dataString);

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject single = data.getJSONObject(i);
                                // Each element is kept as its JSON text rather than a JSONObject,
                                // so data [{"a":1},{"a":2}] yields two string items.
                                items.add(single.toString());

                            }
                            // The layout manager and adapter are rebuilt on each successful reply;
                            // fixed size tells RecyclerView that adapter changes do not change its
                            // own size.
                            recyclerView.setHasFixedSize(true);
                            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                            adapter = new DownlineAdapter2(mainActivity, items);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            noResultsLayout.setVisibility(View.GONE);
                            mainLayout.setVisibility(View.VISIBLE);
                        } else {

                            recyclerView.setVisibility(View.GONE);
                            mainLayout.setVisibility(View.GONE);
                            noResultsLayout.setVisibility(View.VISIBLE);
                            responseTextView.setText(msg);

                        }
                    }
                    else {

                        // A false flag hides the list and shows the server message both in the
                        // layout and as a toast.
                        recyclerView.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.GONE);
                        noResultsLayout.setVisibility(View.VISIBLE);
                        responseTextView.setText(msg);

                        Toast.makeText(getActivity(),
                                response.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();
                    }

                        // Checked after the flag branch whether or not it succeeded; a missing
                        // code key throws and ends the method.
                        String code = response.getString(AppConstants.codeKey);
                        if (code != null && code.equals("5")) {

                            // Code "5" uses the cached context to store null under the ad type
                            // key, then shows responseView with the blockinternet background;
                            // noResultsLayout keeps whatever the flag branch set.
                            AdHelper.savePreference(AppConstants.adTypeKey, null, context);

                            recyclerView.setVisibility(View.GONE);
                            mainLayout.setVisibility(View.GONE);
                            responseView.setVisibility(View.VISIBLE);
                            responseView.setBackground(getResources().getDrawable(R.drawable.blockinternet));
                            Toast.makeText(getActivity(),
                                    response.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();
                        }
                    else if(code != null && code.equals("25")) {
                   
                            // Clear the stored login data and return to the login screen
                            AdHelper.savePreference(
                                    AppConstants.tokenKey, null,
                                    DownlineFragment2.this.getContext());
                            AdHelper.savePreference(
                                    AppConstants.idKey, null,
                                    DownlineFragment2.this.getContext());
                            AdHelper.savePreference(AppConstants.notificationTypeKey, null,
                                    DownlineFragment2.this.getContext());
                            Intent loginIntent = new Intent(DownlineFragment2.this.getActivity(),
                                    LoginActivity.class);
                            DownlineFragment2.this.startActivity(loginIntent);
                            // getActivity() was checked non-null above, so finishing the host here
                            // is reached only while the fragment is attached.
                            DownlineFragment2.this.getActivity().finish();
                        } 
                   

                } else {
                    // Reached for a null reply; shows the retry text in the no-results layout.
                    recyclerView.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.GONE);
                    noResultsLayout.setVisibility(View.VISIBLE);
                    responseTextView.setText("Please Try Again After Sometimes !...");
                }

            } catch (JSONException e) {
                // Processing stops at the failing step, and views already updated by earlier steps
                // keep their new state.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

        }
    }

}
