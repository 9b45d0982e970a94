/*
 * Fetches the top users with the stored token and lists them with DownlineAdapter2, or shows a
 * message in the no-results layout. onCreateView starts TopUsersTask only when the network check
 * passes. The task shows a progress dialog and sends an authenticated GET. onPostExecute fills the
 * list and then acts on the reply's code, which may clear preferences or send the user back to
 * LoginActivity.
 */
package com.galvonia.chrtismasgifanim.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvonia.chrtismasgifanim.Activity.LoginActivity;
import com.galvonia.chrtismasgifanim.MainActivity;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.adapter.DownlineAdapter2;
import com.galvonia.chrtismasgifanim.network.AuthJsonParser;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The users with the highest income, by name and count, fetched from the server.
 */
@SuppressLint("ValidFragment")
public class TopUsersFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * mainLayout holds the list and noResultsLayout the message; showNoResults and a successful
     * load each make one of them visible and hide the other.
     */
    private LinearLayout mainLayout, noResultsLayout;
    private TextView responseTextView;

    public TopUsersFragment() {
    }

    /**
     * Building the page with a title sets MainActivity's static pageTitle at construction time.
     */
    public TopUsersFragment(String title) {
        MainActivity.pageTitle = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_downline, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        noResultsLayout = (LinearLayout) rootView.findViewById(R.id.llNores);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.llmain);
        responseTextView = (TextView) rootView.findViewById(R.id.tv_responsetext);
        // Without a network the request is never sent and the message shows at once.
        if (AdHelper.isNetworkAvailable(getActivity(), true)) {
            new TopUsersTask().execute();
        } else {
            showNoResults("Please Try Again After Sometimes !...");
        }
        return rootView;
    }

    private void showNoResults(String message) {
        recyclerView.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
        noResultsLayout.setVisibility(View.VISIBLE);
        responseTextView.setText(message);
    }

    class TopUsersTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            AdHelper.showProgressDialog(getActivity());
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // The map is empty, so the GET goes to the bare path; the token read from preferences
            // goes in the Authorization header.
            return new AuthJsonParser().request(AppConstants.baseUrl + AppConstants.topUsersPath, "GET",
                    new HashMap<String, String>(), AdHelper.getPreference(AppConstants.tokenKey, getActivity()));
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AdHelper.hideProgressDialog();
            // The page may have gone while the request ran; with no activity there is nothing to show.
            if (getActivity() == null) {
                return;
            }
            // null stands for any network or parse failure in the parser.
            if (response == null) {
                showNoResults("Please Try Again After Sometimes !...");
                return;
            }
            try {
                String msg = response.getString(AppConstants.messageKey);
                // A missing data key defaults to "[]", so it counts as empty, just like an empty
                // array.
                String data = response.optString(AppConstants.dataKey, "[]");
                // The list shows only when flag is the string "true" and data holds at least one
                // entry; otherwise the server's message shows.
                if (response.getString(AppConstants.flagKey).equals("true") && !data.equals("[]")) {
                    ArrayList<String> items = new ArrayList<>();
                    JSONArray users = new JSONArray(data);
                    for (int i = 0; i < users.length(); i++) {
                        // Each user goes to the adapter as its JSON text, one string per row.
                        items.add(users.getJSONObject(i).toString());
                    }
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(new DownlineAdapter2((MainActivity) getActivity(), items));
                    recyclerView.setVisibility(View.VISIBLE);
                    noResultsLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                } else {
                    showNoResults(msg);
                }
                // The code is read after either branch, so it is acted on even when no list was
                // shown; a missing code key throws and skips this part.
                String code = response.getString(AppConstants.codeKey);
                if (code.equals("5")) {
                    // Code "5" clears the stored ad type and shows the message as a toast.
                    AdHelper.savePreference(AppConstants.adTypeKey, null, getActivity());
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                } else if (code.equals("25")) {
                    // Code "25" clears the token, id and notification type, then replaces this
                    // screen's activity with LoginActivity.
                    AdHelper.savePreference(AppConstants.tokenKey, null, getActivity());
                    AdHelper.savePreference(AppConstants.idKey, null, getActivity());
                    AdHelper.savePreference(AppConstants.notificationTypeKey, null, getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
