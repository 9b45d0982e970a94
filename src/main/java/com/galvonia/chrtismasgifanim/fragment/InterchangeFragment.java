/*
 * Transfer page with two tabs: a form that sends an amount and a remark to one of two target apps,
 * and a list of past transfers loaded from the server. onCreateView loads ads by the stored ad
 * setting, binds the views and opens on the transfer tab. It wires click handlers that keep
 * selectedIndex and selectedAppId in step with the chosen app icon. The transfer button starts
 * TransferTask only after an app is chosen and an amount entered, while the history tab starts a
 * new LoadHistoryTask on each tap. Both tasks send authenticated requests off the main thread and
 * handle the JSON reply on it, writing the shared response field.
 */
package com.galvonia.chrtismasgifanim.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvonia.chrtismasgifanim.Activity.LoginActivity;
import com.galvonia.chrtismasgifanim.MainActivity;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.adapter.TransferHistoryAdapter;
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
public class InterchangeFragment extends Fragment {

    private static final String TAG = InterchangeFragment.class.getSimpleName();
    Context context;
    private EditText mobileNumberInput;
    private EditText amountInput;
    private EditText remarkInput;
    private ImageView transferButton;
    private ImageView app1Icon;
    private ImageView app2Icon;
    private TextView titleText;
    private TextView noResponseText;
    private TextView rechargeTab;
    private TextView historyTab;
    private TextView submitButtonText;
    private LinearLayout tabBar;
    private LinearLayout rechargeLayout;
    private LinearLayout historyLayout;
    private LinearLayout appLayout;
    private LinearLayout app1Layout;
    private LinearLayout app2Layout;
    private RecyclerView recyclerView;
    /**
     * 0 means no app is chosen yet. The icon handlers set it to 1 or 2, and the transfer button
     * refuses to send while it is 0.
     */
    int selectedIndex = 0;
    String selectedAppName;
    /**
     * Sent as the target app id in the transfer request; the icon handlers always set it to the
     * same value as selectedIndex.
     */
    int selectedAppId = 0;
    private TransferHistoryAdapter historyAdapter;
    private RecyclerView historyList;
    /**
     * Shared by both tasks; each result step overwrites it with its own reply.
     */
    private JSONObject response;
    private LinearLayout adLayout;

    /** The framework re-creates the page with this one, after a rotation or a process restore. */
    public InterchangeFragment() {
    }

    /**
     * Sets the shared static page title when the page is made. The page keeps no copy, so one
     * rebuilt through the empty constructor leaves the title unchanged.
     */
    public InterchangeFragment(String title) {
        MainActivity.pageTitle = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_interchange, container, false);
        adLayout = (LinearLayout) rootView.findViewById(R.id.adViewLayout);
        // Same ad choice as on the how-to-earn page: "0" uses AdManager and "1" uses AdHelper,
        // each needing a non-null Prefs.getKey1(). Other values load no ads. This runs before
        // context is assigned, so it reads getContext() directly.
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
        context = getContext();
        mobileNumberInput = (EditText) rootView.findViewById(R.id.edt_mobilenumer);
        amountInput = (EditText) rootView.findViewById(R.id.edt_amount);
        remarkInput = (EditText) rootView.findViewById(R.id.edt_remark);
        transferButton = (ImageView) rootView.findViewById(R.id.img_transfer);
        app1Icon = (ImageView) rootView.findViewById(R.id.img_app1);
        app2Icon = (ImageView) rootView.findViewById(R.id.img_app2);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        noResponseText = (TextView) rootView.findViewById(R.id.tv_noreponse);
        rechargeTab = (TextView) rootView.findViewById(R.id.tv_recharge);
        historyTab = (TextView) rootView.findViewById(R.id.tv_history);
        submitButtonText = (TextView) rootView.findViewById(R.id.tvSetButtonText);
        submitButtonText.setText("Transfer Now");
        app1Layout = (LinearLayout) rootView.findViewById(R.id.llApp1);
        app2Layout = (LinearLayout) rootView.findViewById(R.id.llApp2);
        tabBar = (LinearLayout) rootView.findViewById(R.id.llreHiMain);
        rechargeLayout = (LinearLayout) rootView.findViewById(R.id.llrecharge);
        historyLayout = (LinearLayout) rootView.findViewById(R.id.llHistory);
        appLayout = (LinearLayout) rootView.findViewById(R.id.llApp);
        progressBar = (ProgressBar) rootView.findViewById(R.id.prg_hisotry);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        historyList = (RecyclerView) rootView.findViewById(R.id.hisotry_list);
        // Opens on the transfer tab with the app picker shown and recycler_view hidden;
        // historyList inside historyLayout is filled only by LoadHistoryTask.
        appLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        titleText.setText("TRANSFER");
        rechargeTab.setText("TRANSFER");
        // Tapping an icon gives its own layout the circle drawable and clears the other's
        // background, so only one app looks selected. For example, tapping the second icon after
        // the first leaves selectedIndex and selectedAppId at 2.
        app1Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app1Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_shape));
                app2Layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                selectedAppName = "Hair Style";
                selectedIndex = 1;
                selectedAppId = 1;
            }
        });
        app2Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app2Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_shape));
                app1Layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                selectedAppName = "Fashion Style";
                selectedIndex = 2;
                selectedAppId = 2;
            }
        });
        // Switches to the history panel and, when the network check passes, starts a new load on
        // every tap. Each load that returns data sets a fresh adapter built from that reply.
        historyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rechargeLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.VISIBLE);
                tabBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabs_right));
                titleText.setText("HISTORY");
                if (AdHelper.isNetworkAvailable(getActivity(), true)) {
                    new LoadHistoryTask().execute();
                }
            }
        });
        // Back to the form; no request is made and the history list keeps whatever it last showed.
        rechargeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.setVisibility(View.GONE);
                rechargeLayout.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.GONE);
                tabBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabs_left));
                titleText.setText("TRANSFER");
            }
        });

        // Checks in order: an app must be chosen, then the amount text must be non-empty. Only
        // then, and with network, is the transfer sent. The amount's content is not otherwise
        // checked here, and the remark may be empty.
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedIndex == 0) {
                    Toast.makeText(getContext(), "Select App For Transfer Amount", Toast.LENGTH_LONG).show();
                } else {
                    if (amountInput.getText().toString().length() == 0) {
                        Toast.makeText(getContext(), "Enter Transfer Amount", Toast.LENGTH_LONG).show();
                    } else {
                        if (AdHelper.isNetworkAvailable(getActivity(), true)) {
                            new TransferTask().execute();
                        }
                    }
                }
            }
        });
        historyList.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                        super.onScrollStateChanged(recyclerView, scrollState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Rebinds every row on each scroll step. historyAdapter is assigned only
                        // after a history load returns data.
                        historyAdapter.notifyDataSetChanged();
                    }
                }
        );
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

    ProgressBar progressBar;

    /**
     * Loads the transfer history and fills historyList. rows keeps each entry's raw JSON and
     * rowMaps keeps a state map for the row at the same index, and both are handed to
     * TransferHistoryAdapter.
     */
    class LoadHistoryTask extends AsyncTask<String, String, JSONObject> {
        JSONObject result;
        AuthJsonParser client = new AuthJsonParser();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<JSONObject> rows = new ArrayList<>();
        ArrayList<HashMap<String, String>> rowMaps = new ArrayList<>();

        /**
         * Sends a parameterless GET to the transfer-details path with the stored token; the urls
         * argument is not read. On any exception the error is printed and null returned.
         */
        protected JSONObject fetch(String... urls) {
            JSONObject json = null;
            try {
                String url = AppConstants.baseUrl + AppConstants.interTransferDetailsKey;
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

        /**
         * The dialog is hidden first, so the hide call happens even when the activity is gone and
         * the rest is skipped.
         */
        protected void showResult(JSONObject json) {
            AdHelper.hideProgressDialog();
            // The page may have gone while the request ran; with no activity there is nothing to show.
            if (getActivity() == null) {
                return;
            }
            try {
                response = json;
                if (response != null) {
                    // Status "5" clears the stored ad-type preference, but the reply is still
                    // shown as usual. The how-to-earn page, by contrast, hides its list in that
                    // case.
                    String statusCode = response.getString(AppConstants.statusCodeKey);
                    if (statusCode != null && statusCode.equals("5")) {
                        AdHelper.savePreference(AppConstants.adTypeKey, null, context);
                    }
                    if (response.getString(AppConstants.flagKey).equals("true")) {
                        String data = response.getString(AppConstants.dataKey);
                        // An empty history arrives as the text "[]" and shows a fixed message in
                        // place of the list.
                        if (data == null || data.equals("[]")) {
                            historyList.setVisibility(View.GONE);
                            noResponseText.setVisibility(View.VISIBLE);
                            noResponseText.setText("No Inter Transfer History Found!..");
                        } else {
                            JSONArray availableData = new JSONArray(data);
                            if (availableData != null) {
                                for (int i = 0; i < availableData.length(); i++) {
                                    JSONObject parameter = availableData.getJSONObject(i);
                                    rows.add(parameter);
                                    HashMap<String, String> parameters = new HashMap<>();
                                    // Each row gets its index as text and an update flag of "0".
                                    // For example, three entries give rowMaps positions "0", "1"
                                    // and "2", all with update "0", matching rows by index.
                                    parameters.put(AppConstants.interpositionKey, String.valueOf(i));
                                    parameters.put(AppConstants.interUpdateKey, "0");
                                    rowMaps.add(parameters);
                                }
                            }
                            historyList.setHasFixedSize(true);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            historyList.setLayoutManager(mLayoutManager);
                            historyAdapter = new TransferHistoryAdapter(getActivity(), rows, rowMaps);
                            historyList.setAdapter(historyAdapter);
                            historyList.setVisibility(View.VISIBLE);
                            noResponseText.setVisibility(View.GONE);
                        }
                    } else {
                        historyList.setVisibility(View.GONE);
                        noResponseText.setVisibility(View.VISIBLE);
                        noResponseText.setText(response.getString(AppConstants.messageKey));
                        Toast.makeText(getActivity(), response.getString(AppConstants.messageKey),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    historyList.setVisibility(View.GONE);
                    noResponseText.setVisibility(View.VISIBLE);
                    noResponseText.setText("Please Try Again After Sometimes !...");
                }
            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }

        /**
         * Empties the lists before the request, so rows and rowMaps hold only this reply's entries
         * when showResult fills them.
         */
        @Override
        protected void onPreExecute() {
            titles.clear();
            rows.clear();
            rowMaps.clear();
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

    /**
     * Posts one transfer built from the form and reports the server's message; on a "true" flag
     * the amount and remark fields are cleared.
     */
    class TransferTask extends AsyncTask<String, String, JSONObject> {
        JSONObject result;
        AuthJsonParser client = new AuthJsonParser();

        /**
         * Reads the chosen app id, the remark and the amount from the form and sends them as a
         * POST with the stored token. Returns the reply, or null if the request threw.
         */
        protected JSONObject sendTransfer(String... urls) {
            JSONObject json = null;
            try {
                String url = AppConstants.baseUrl + AppConstants.doInterTransferPath;
                HashMap<String, String> params = new HashMap<>();
                params.put(AppConstants.toAppIdKey, String.valueOf(selectedAppId));
                params.put(AppConstants.remarksKey, remarkInput.getText().toString());
                params.put(AppConstants.amountKey, amountInput.getText().toString());
                Log.d("request", "starting");
                String method = "POST";
                result = client.request(url, method, params, AdHelper.getPreference(AppConstants.tokenKey, getActivity()));
                json = result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        protected void showResult(JSONObject json) {
            AdHelper.hideProgressDialog();
            // The page may have gone while the request ran; with no activity there is nothing to show.
            if (getActivity() == null) {
                return;
            }
            try {
                response = json;
                if (response != null) {
                    String statusCode = response.getString(AppConstants.statusCodeKey);
                    // The status code is read before the flag, so a reply without that key throws
                    // JSONException and nothing is shown.
                    if (response.getString(AppConstants.flagKey).equals("true")) {
                        amountInput.setText("");
                        remarkInput.setText("");
                        // Within a successful reply, status "5" shows the message here and again
                        // below. Status "25" ends the session, opens the login screen and closes
                        // this activity, and the message toast is still requested afterwards.
                        if (statusCode.equals("5")) {
                            Toast.makeText(getContext(), response.getString(AppConstants.messageKey),
                                    Toast.LENGTH_LONG).show();
                        } else if (statusCode != null && statusCode.equals("25")) {
                            // Clears the stored login data and returns to the login screen
                            AdHelper.savePreference(AppConstants.tokenKey, null, getContext());
                            AdHelper.savePreference(AppConstants.idKey, null, getContext());
                            AdHelper.savePreference(AppConstants.notificationTypeKey, null, getContext());
                            Intent i = new Intent(getActivity(),
                                    LoginActivity.class);
                            startActivity(i);
                            getActivity().finish();
                        }
                        Toast.makeText(getContext(), response.getString(AppConstants.messageKey),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // A flag other than "true" only reports the server message; the form keeps
                        // its values so the same transfer can be sent again.
                        Toast.makeText(getContext(), response.getString(AppConstants.messageKey),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A null reply means the request returned nothing or threw inside
                    // sendTransfer.
                    Toast.makeText(getContext(), "Please Try Again After Sometimes !...",
                            Toast.LENGTH_LONG).show();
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
            return sendTransfer(params);
        }

        @Override
        protected void onPostExecute(JSONObject s) {
            showResult(s);
        }
    }

}
