/*
 * Shows notifications fetched from a server in three tabs, where the tab number (1, 2 or 3) is
 * kept in the static selectedTab and sent as the last path segment of the request. onCreateView
 * binds the views and may load ads through one of two helpers, chosen by a stored setting. It then
 * picks the starting tab from a pending notification type recorded in AdHelper, or tab 1 if none
 * is pending, and starts LoadNotificationsTask. Each tab label click recolors the three cards and
 * labels and runs the task again. The task requests the tab's list in the background, then on the
 * main thread turns the JSON into string maps for NotificationAdapter or shows the no-results
 * panel. It also reacts to some status codes by clearing stored values or sending the user to
 * LoginActivity.
 */
package com.galvonia.chrtismasgifanim.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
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
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.adapter.NotificationAdapter;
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
public class NotificationFragment extends Fragment {

    private static final String TAG = NotificationFragment.class.getSimpleName();

    /**
     * Tab number read by doInBackground when it builds the request URL. Because it is static and
     * public, its value outlives this fragment instance and is shared with any other code that
     * reads it. It is never reset on creation, so a stale value survives until one of the branches
     * below or a tab click overwrites it.
     */
    public static int selectedTab = 1;


    Context context;
    TextView tab1Label, tab2Label, tab3Label;
    public  CardView tab1Card, tab2Card, tab3Card;
    RecyclerView notificationList;
    private ProgressBar progressBar;
    private TextView responseText, messageText;
    private LinearLayoutManager layoutManager;
    public NotificationAdapter adapter;
    /**
     * Rows handed to NotificationAdapter, one map per notification keyed by the AppConstants keys.
     * onPreExecute replaces it with a new list before every request.
     */
    public ArrayList<HashMap<String, String>> notifications;
    /**
     * Last parsed server reply, set on the main thread in onPostExecute; null when the request
     * failed.
     */
    private JSONObject response;
    private  LinearLayout adViewLayout, noResultsLayout, mainLayout;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_notification, container, false);

        context = getContext();

        notificationList =  layout.findViewById(R.id.recyclerview_NotifiactionList);
        adViewLayout = layout.findViewById(R.id.adViewLayout);
        noResultsLayout = layout.findViewById(R.id.llNores);
        mainLayout = layout.findViewById(R.id.llmain);

        // Tab labels
        tab1Label = layout.findViewById(R.id.tvTab1);
        tab2Label = layout.findViewById(R.id.tvTab2);
        tab3Label = layout.findViewById(R.id.tvTab3);

        // Tab cards
        tab1Card = layout.findViewById(R.id.cvTab1);
        tab2Card = layout.findViewById(R.id.cvTab2);
        tab3Card = layout.findViewById(R.id.cvTab3);

        messageText = layout.findViewById(R.id.tv_responsetext);


        // A stored value of "0" routes ad loading through AdManager and "1" through AdHelper; null
        // or any other value loads no ads. Both routes also require Prefs.getKey1() to be
        // non-null, and both pass HomeFragment's tab number rather than this fragment's.
        String adSettings = AdHelper.getStoredSetting(getContext());

        if(adSettings != null && adSettings.equals("0")) {
            if(Prefs.getKey1() != null) {

                // Interstitial ad loading
                AdManager.loadInterstitialAd(1, HomeFragment.selectedTab, getActivity());

                // Banner ad loading
                AdManager.loadBannerAd(1, HomeFragment.selectedTab, adViewLayout, getActivity());
            }
        }
        else if(adSettings != null && adSettings.equals("1")){

            if(Prefs.getKey1() != null) {

                // Interstitial ad loading
                AdHelper.loadInterstitial(1, HomeFragment.selectedTab, getActivity());

                // Banner ad loading
                AdHelper.loadBanner(1, HomeFragment.selectedTab, adViewLayout, getActivity());
            }
        }


        progressBar = layout.findViewById(R.id.prg_hisotry);
        responseText = layout.findViewById(R.id.tv_response);

        // A pending notification decides which tab opens first.
        if(AdHelper.notificationPending) {

            // Setting the flag to false
            AdHelper.notificationPending = false;

            // The flag was already cleared above, so the pending type is consumed even when this
            // network check fails and the fragment falls to the offline message.
            if (AdHelper.isNetworkAvailable(context, true)) {

                // Type names are matched ignoring case: "text" opens tab 1, "image" tab 2, "video"
                // tab 3. If none matches, the colors stay as laid out, selectedTab keeps whatever
                // value it held, and the task below still runs with that value.
                if(AdHelper.pendingNotificationType.equalsIgnoreCase("text")) {

                    tab1Card.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    tab1Label.setTextColor(getResources().getColor(R.color.white));

                    tab2Card.setCardBackgroundColor(getResources().getColor(R.color.white));
                    tab2Label.setTextColor(getResources().getColor(R.color.colorPrimary));

                    tab3Card.setCardBackgroundColor(getResources().getColor(R.color.white));
                    tab3Label.setTextColor(getResources().getColor(R.color.colorPrimary));


                    notifications = new ArrayList<>();
                    selectedTab = 1;
                }
                else if(AdHelper.pendingNotificationType.equalsIgnoreCase("image")) {

                    selectedTab = 2;
                    notifications = new ArrayList<>();

                    tab1Card.setCardBackgroundColor(getResources().getColor(R.color.white));
                    tab1Label.setTextColor(getResources().getColor(R.color.colorPrimary));

                    tab2Card.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    tab2Label.setTextColor(getResources().getColor(R.color.white));

                    tab3Card.setCardBackgroundColor(getResources().getColor(R.color.white));
                    tab3Label.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
                else if(AdHelper.pendingNotificationType.equalsIgnoreCase("video")){
                    selectedTab = 3;

                    tab1Card.setCardBackgroundColor(getResources().getColor(R.color.white));
                    tab1Label.setTextColor(getResources().getColor(R.color.colorPrimary));

                    tab2Card.setCardBackgroundColor(getResources().getColor(R.color.white));
                    tab2Label.setTextColor(getResources().getColor(R.color.colorPrimary));

                    tab3Card.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    tab3Label.setTextColor(getResources().getColor(R.color.white));

                    notifications = new ArrayList<>();
                }

                // Loading the notifications for the selected tab
                new LoadNotificationsTask().execute();
            }
            else {

                // Unlike the offline branch further down, mainLayout stays visible here; only the
                // list is swapped for the no-results panel.
                notificationList.setVisibility(View.GONE);
                noResultsLayout.setVisibility(View.VISIBLE);
                messageText.setText("Please Try Again After Sometimes !...");
            }
        }


        // Otherwise loading the first tab
        else if (AdHelper.isNetworkAvailable(context, true)) {

            tab1Card.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            tab1Label.setTextColor(getResources().getColor(R.color.white));

            tab2Card.setCardBackgroundColor(getResources().getColor(R.color.white));
            tab2Label.setTextColor(getResources().getColor(R.color.colorPrimary));

            tab3Card.setCardBackgroundColor(getResources().getColor(R.color.white));
            tab3Label.setTextColor(getResources().getColor(R.color.colorPrimary));

            notifications = new ArrayList<>();
            selectedTab = 1;

            // Loading the notifications for the selected tab
            new LoadNotificationsTask().execute();
        }
        else {

            // With no pending notification and no network, mainLayout (tab bar included) is hidden
            // as well, so no tab can be tapped from this state.
            notificationList.setVisibility(View.GONE);
            mainLayout.setVisibility(View.GONE);
            noResultsLayout.setVisibility(View.VISIBLE);
            messageText.setText("Please Try Again After Sometimes !...");
        }


        // Listeners are set on the labels only, so taps on the card area outside the text do not
        // switch tabs. Each handler sets selectedTab before recoloring. When the network check
        // fails, the colors still change but the list keeps the previous tab's rows.
        tab1Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedTab = 1;

                // Changing Tab Data Circles
                tab1Card.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                tab1Label.setTextColor(getResources().getColor(R.color.white));

                tab2Card.setCardBackgroundColor(getResources().getColor(R.color.white));
                tab2Label.setTextColor(getResources().getColor(R.color.colorPrimary));

                tab3Card.setCardBackgroundColor(getResources().getColor(R.color.white));
                tab3Label.setTextColor(getResources().getColor(R.color.colorPrimary));

                if(AdHelper.isNetworkAvailable(getActivity(), true)) {

                    // Loading the notifications for the selected tab
                    new LoadNotificationsTask().execute();
                }
            }

        });



        tab2Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedTab = 2;

                // Changing Tab Data Circles
                tab1Card.setCardBackgroundColor(getResources().getColor(R.color.white));
                tab1Label.setTextColor(getResources().getColor(R.color.colorPrimary));

                tab2Card.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                tab2Label.setTextColor(getResources().getColor(R.color.white));

                tab3Card.setCardBackgroundColor(getResources().getColor(R.color.white));
                tab3Label.setTextColor(getResources().getColor(R.color.colorPrimary));

                if(AdHelper.isNetworkAvailable(getActivity(), true)) {

                    // Loading the notifications for the selected tab
                    new LoadNotificationsTask().execute();
                }
            }

        });



        tab3Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedTab = 3;

                // Changing Tab Data Circles
                tab1Card.setCardBackgroundColor(getResources().getColor(R.color.white));
                tab1Label.setTextColor(getResources().getColor(R.color.colorPrimary));

                tab2Card.setCardBackgroundColor(getResources().getColor(R.color.white));
                tab2Label.setTextColor(getResources().getColor(R.color.colorPrimary));

                tab3Card.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                tab3Label.setTextColor(getResources().getColor(R.color.white));

                if(AdHelper.isNetworkAvailable(getActivity(), true)) {

                    // Loading the notifications for the selected tab
                    new LoadNotificationsTask().execute();
                }
            }

        });
        return layout;
    }


    /**
     * Inner, non-static class, so it reads and replaces the fragment's fields (notifications,
     * response, the views) and calls getActivity directly.
     */
    class LoadNotificationsTask extends AsyncTask<String, String, JSONObject> {

        AuthJsonParser httpRequest = new AuthJsonParser();
        JSONObject responseJson;

        @Override
        protected void onPreExecute() {

            // A new list is made on the main thread before the request, so rows parsed for one tab
            // are not appended to those of the tab shown before.
            notifications = new ArrayList<>();
            AdHelper.showProgressDialog(getContext());
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            try {

                HashMap<String, String> hashMap = new HashMap<String, String>();
                // For tab 2, for example, the URL is AppConstants.baseUrl +
                // AppConstants.activeNotificationsPath + "/2". It is sent as a GET with an empty
                // parameter map and the token stored under tokenKey.
                responseJson = httpRequest.request(AppConstants.baseUrl + AppConstants.activeNotificationsPath + "/" + selectedTab, "GET", hashMap, AdHelper.getPreference(AppConstants.tokenKey, getActivity()));

                // A null reply or any exception both end in a null result, which onPostExecute
                // shows as the try-again message.
                if (responseJson != null) {
                    Log.d("JSON result", responseJson.toString());
                    return responseJson;
                }
            }
            catch(Exception e){

                e.printStackTrace();
            }
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(JSONObject json){

            // The progress dialog is hidden before the activity check, so it is dismissed even
            // when the result is then ignored.
            AdHelper.hideProgressDialog();
            // The page may have gone while the request ran; with no activity there is nothing to show.
            if (getActivity() == null) {
                return;
            }

            String status;

            try{

                response = json;

                if(response != null){
                    // The message is read before the flag check because every failure branch below
                    // shows it. If the key is missing, getString throws and the catch at the end
                    // leaves all views as they were.
                    status = response.getString(AppConstants.messageKey);

                    // The flag's string form must equal "true" exactly. Any other value goes to
                    // the error panel at the else branch further down.
                    if(response.getString(AppConstants.flagKey).equals("true")) {

                        String notificationsList = response.getString(AppConstants.dataKey);

                        // Only the exact text "[]" counts as empty here. A blank array written
                        // another way would pass, parse to zero rows and show an empty list
                        // instead of the no-results panel.
                        if(notificationsList != null && !notificationsList.equals("[]")) {
                            JSONArray notificationsArray = new JSONArray(notificationsList);


                            for (int i = 0; i < notificationsArray.length(); i++) {

                                // Each element must carry all eight keys. If one is missing,
                                // getString throws JSONException, the loop stops, and the rows
                                // gathered so far are never shown.
                                JSONObject retrievedNotification = notificationsArray.getJSONObject(i);

                                // Getting data from the returned object
                                String id = retrievedNotification.getString(AppConstants.idKey);
                                String title = retrievedNotification.getString(AppConstants.titleKey);
                                String type = retrievedNotification.getString(AppConstants.typeKey);
                                String message = retrievedNotification.getString(AppConstants.messageKey);
                                String adUnitStatus = retrievedNotification.getString(AppConstants.statusKey);
                                String date = retrievedNotification.getString(AppConstants.dateKey);
                                String day = retrievedNotification.getString(AppConstants.dayKey);
                                String month = retrievedNotification.getString(AppConstants.monthKey);

                                // adding each child node to hash map key => value
                                HashMap<String, String> notification = new HashMap<>();
                                notification.put(AppConstants.idKey, id);
                                notification.put(AppConstants.titleKey, title);
                                notification.put(AppConstants.typeKey, type);
                                notification.put(AppConstants.messageKey, message);
                                notification.put(AppConstants.statusKey, adUnitStatus);
                                notification.put(AppConstants.dateKey, date);
                                notification.put(AppConstants.dayKey, day);
                                notification.put(AppConstants.monthKey, month);


                                // Storing the above data into instance variables
                                notifications.add(notification);
                            }

                            // A new layout manager and adapter are made on every load rather than
                            // updating the existing adapter's data.
                            notificationList.setHasFixedSize(true);
                            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

                            notificationList.setLayoutManager(layoutManager);

                            // The adapter receives the list instance built in this pass, which
                            // onPreExecute will replace on the next load.
                            adapter = new NotificationAdapter(getActivity(), notifications);
                            notificationList.setAdapter(adapter);
                            notificationList.setVisibility(View.VISIBLE);
                            noResultsLayout.setVisibility(View.GONE);
                            mainLayout.setVisibility(View.VISIBLE);

                        }
                        else {
                            notificationList.setVisibility(View.GONE);
                            noResultsLayout.setVisibility(View.VISIBLE);
                            mainLayout.setVisibility(View.GONE);
                            messageText.setText(status);
                            Toast.makeText(context, response.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();
                        }

                        // Handling the returned status code
                        String statusCode = response.getString(AppConstants.statusCodeKey);
                        // Code "5" clears the stored ad type and shows the server message in place
                        // of the list.
                        if(statusCode != null && statusCode.equals("5")){

                            // Deleting the stored ad type
                            AdHelper.savePreference(AppConstants.adTypeKey, null, context);

                            notificationList.setVisibility(View.GONE);
                            noResultsLayout.setVisibility(View.VISIBLE);
                            mainLayout.setVisibility(View.GONE);
                            messageText.setText(status);
                            Toast.makeText(context, response.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();
                        }

                        else if(statusCode != null && statusCode.equals("25")){

                            // Clearing the stored token, id and notification type
                            AdHelper.savePreference(AppConstants.tokenKey, null, getContext());
                            AdHelper.savePreference(AppConstants.idKey, null, getContext());
                            AdHelper.savePreference(AppConstants.notificationTypeKey, null, getContext());

                            // Redirecting the user to the login activity to login again
                            Intent login = new Intent(getActivity(), LoginActivity.class);

                            // LoginActivity is started before the host activity is finished, so
                            // pressing back from the login screen does not return here. Code "25"
                            // and code "999" run the same steps.
                            startActivity(login);
                            getActivity().finish();
                        }

                        else if(statusCode != null && statusCode.equals("999")){

                            // Clearing the stored token, id and notification type
                            AdHelper.savePreference(AppConstants.tokenKey, null, getContext());
                            AdHelper.savePreference(AppConstants.idKey, null, getContext());
                            AdHelper.savePreference(AppConstants.notificationTypeKey, null, getContext());

                            // Redirecting the user to the login activity to login again
                            Intent login = new Intent(getActivity(), LoginActivity.class);

                            // Same clearing and redirect as code "25".
                            startActivity(login);
                            getActivity().finish();
                        }
                    }
                    else {
                        // A flag other than "true" shows the server's message both in the panel
                        // and as a toast.
                        notificationList.setVisibility(View.GONE);
                        noResultsLayout.setVisibility(View.VISIBLE);
                        mainLayout.setVisibility(View.GONE);
                        messageText.setText(status);
                        Toast.makeText(getActivity(), response.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    // Reached when the request failed or returned nothing; mainLayout is hidden,
                    // so the tabs cannot be used to retry.
                    notificationList.setVisibility(View.GONE);
                    noResultsLayout.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                    messageText.setText("Please Try Again After Sometimes !...");

                }
            }

            catch(JSONException e){
                // Parsing errors are only logged. The progress dialog is already hidden, and the
                // views keep whatever state they had before this load.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * The lifecycle overrides only call super. The list is fetched again only when the view is
     * created or a tab label is tapped, not on resume.
     */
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


}
