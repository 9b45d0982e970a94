/*
 * Shows a vertical list of how-to-earn entries fetched from the server, with a banner and an
 * interstitial ad loaded first according to a stored ad setting. onCreateView binds the views and
 * picks an ad loader. When the network check passes, it creates the items list and starts
 * LoadListTask; otherwise it shows the no-response panel at once. The task shows a progress dialog
 * and sends an authenticated GET on a background thread. Back on the main thread, it turns the
 * reply into id/message maps, appends them to items and hands them to a HowToEarnAdapter.
 */
package com.galvonia.chrtismasgifanim.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.adapter.HowToEarnAdapter;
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

@SuppressLint("ValidFragment")
public class HowToEarnFragment extends Fragment {
    private static final String TAG = HowToEarnFragment.class.getSimpleName();

    Context context;
    private LinearLayout adLayout;
    private LinearLayout noResponseLayout;
    private TextView noResponseTitle;
    private TextView noResponseText;

    /**
     * Rows for the adapter, one map per entry holding the idKey and messageKey values. It is
     * created in onCreateView just before the load task starts, and showResult relies on that when
     * appending.
     */
    public ArrayList<HashMap<String, String>> items;
    RecyclerView recyclerView;

    public HowToEarnAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Last reply handed to showResult; null when the request failed or threw.
     */
    private JSONObject response;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_howtoearn, container, false);
        context = getContext();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_NotifiactionList);
        adLayout = (LinearLayout) rootView.findViewById(R.id.adViewLayout);
        noResponseLayout = (LinearLayout) rootView.findViewById(R.id.llNores);
        noResponseTitle = (TextView) rootView.findViewById(R.id.tv_noreponse);
        noResponseText = (TextView) rootView.findViewById(R.id.tv_noreponsetext);
        // The stored setting picks the ad library. "0" loads both ads through AdManager and "1"
        // through AdHelper, each only when Prefs.getKey1() is non-null. Any other value, or null,
        // loads no ads. Both paths use HomeFragment's shared adUnit.
        String adType = AdHelper.getStoredSetting(getContext());
        if (adType != null && adType.equals("0")) {
            if (Prefs.getKey1() != null) {
                AdManager.loadInterstitialAd(1, HomeFragment.adUnit, getActivity());
                AdManager.loadBannerAd(1, HomeFragment.adUnit, adLayout, getActivity());
            }
        } else if (adType != null && adType.equals("1")) {
            if (Prefs.getKey1() != null) {
                AdHelper.loadInterstitial(1, HomeFragment.adUnit, getActivity());
                AdHelper.loadBanner(1, HomeFragment.adUnit, adLayout, getActivity());
            }
        }

        progressBar = (ProgressBar) rootView.findViewById(R.id.prg_hisotry);
        responseText = (TextView) rootView.findViewById(R.id.tv_response);
        // Without network no request is made: the list stays hidden and the fixed retry text goes
        // into the empty panel.
        if (AdHelper.isNetworkAvailable(context, true)) {
            items = new ArrayList<>();
            new HowToEarnFragment.LoadListTask().execute();
        } else {
            recyclerView.setVisibility(View.GONE);
            noResponseLayout.setVisibility(View.VISIBLE);
            noResponseText.setText("Please Try Again After Sometimes !...");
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

    private ProgressBar progressBar;
    private TextView responseText;

    /**
     * Runs the list request. onPreExecute shows the progress dialog, doInBackground calls fetch
     * off the main thread, and onPostExecute passes the reply to showResult on the main thread,
     * where the views may be touched.
     */
    class LoadListTask extends AsyncTask<String, String, JSONObject> {
        JSONObject result;
        AuthJsonParser client = new AuthJsonParser();

        /**
         * Joins the base URL and the how-to-earn path and sends a GET with no parameters,
         * authorised by the stored token; the urls argument is not read. Any exception is printed
         * and null is returned, so showResult treats a thrown error and an empty reply the same
         * way.
         */
        protected JSONObject fetch(String... urls) {
            JSONObject json = null;
            try {
                String url = AppConstants.baseUrl + AppConstants.howEarnPath;
                HashMap<String, String> params = new HashMap<>();
                String method = "GET";
                result = client.request(url, method, params, AdHelper.getPreference(AppConstants.tokenKey, getActivity()));
                if (result != null) {
                    Log.d("JSON result", result.toString());
                    json = result;
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        protected void showResult(JSONObject json) {
            // The dialog is hidden before the activity check, so the hide call is made even when
            // the page is gone.
            AdHelper.hideProgressDialog();
            // The page may have gone while the request ran; with no activity there is nothing to show.
            if (getActivity() == null) {
                return;
            }
            try {
                response = json;
                if (response != null) {

                    String msg = response.getString(AppConstants.messageKey);
                    // A flag of "true" with data fills the list, and "true" with "[]" puts the
                    // message in the empty panel. Any other flag shows the message in the panel
                    // and as a toast. A missing key makes getString throw JSONException, which the
                    // catch below logs, leaving the views as they were.
                    if (response.getString(AppConstants.flagKey).equals("true")) {
                        String data = response.getString(AppConstants.dataKey);
                        // The data value is read as text, so an empty array is spotted by
                        // comparing with "[]" before any parsing.
                        if (data == null || data.equals("[]")) {
                            recyclerView.setVisibility(View.GONE);
                            noResponseLayout.setVisibility(View.VISIBLE);
                            noResponseText.setText(msg);
                        } else {
                            // Every entry must carry idKey and messageKey or parsing stops in the
                            // catch. For example, two entries append two maps to items before the
                            // adapter is built.
                            JSONArray availableData = new JSONArray(data);
                            for (int a = 0; a < availableData.length(); a++) {
                                JSONObject obj = availableData.getJSONObject(a);
                                String id = obj.getString(AppConstants.idKey);
                                String title = obj.getString(AppConstants.messageKey);
                                HashMap<String, String> parameters = new HashMap<>();
                                parameters.put(AppConstants.idKey, id);
                                parameters.put(AppConstants.messageKey, title);
                                items.add(parameters);
                            }
                            recyclerView.setHasFixedSize(true);
                            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                            adapter = new HowToEarnAdapter(getContext(), items);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            noResponseLayout.setVisibility(View.GONE);
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noResponseLayout.setVisibility(View.VISIBLE);
                        noResponseText.setText(msg);
                        Toast.makeText(getActivity(), response.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();
                    }
                    // This check runs after the flag branch, so status "5" overrides it. For
                    // example, a "true" reply with two entries and status "5" builds the list,
                    // then hides it, clears the stored ad-type preference and shows the message in
                    // the panel and as a toast.
                    String statusCode = response.getString(AppConstants.statusCodeKey);
                    if (statusCode != null && statusCode.equals("5")) {
                        AdHelper.savePreference(AppConstants.adTypeKey, null, context);
                        recyclerView.setVisibility(View.GONE);
                        noResponseLayout.setVisibility(View.VISIBLE);
                        noResponseText.setText(msg);
                        Toast.makeText(context, response.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noResponseLayout.setVisibility(View.VISIBLE);
                    noResponseText.setText("Please Try Again After Sometimes !...");
                }
            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            AdHelper.showProgressDialog(getContext());
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return fetch(params);
        }

        @Override
        protected void onPostExecute(JSONObject s) {
            showResult(s);
        }
    }
}
