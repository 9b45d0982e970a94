/*
 * Fetches a list of messages over the network and shows them as a vertical list, or shows a status
 * line when there is nothing to show. onCreateView checks connectivity first; only then does it
 * create an empty notifications list and start NotificationHistoryTask. The task sends a GET to
 * baseUrl + activeMessagesPath on a background thread, using the token stored under tokenKey, and
 * hands back a JSON object or null. onPostExecute runs on the UI thread, hides the progress bar,
 * keeps the result in the fragment's response field, and either turns each message into a map for
 * a PersonalMessageAdapter or hides the list and writes a reason into statusText.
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

import com.galvonia.chrtismasgifanim.MainActivity;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.adapter.PersonalMessageAdapter;
import com.galvonia.chrtismasgifanim.network.AuthJsonParser;
import com.galvonia.chrtismasgifanim.utils.AdHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.galvonia.chrtismasgifanim.utils.AppConstants.*;

/**
 * Lists messages fetched from activeMessagesPath. The framework re-creates it with the
 * no-argument constructor; the lint check on the other one is suppressed.
 */
@SuppressLint("ValidFragment")
public class NotificationFragment2 extends Fragment {
    private final static String TAG = NotificationFragment2.class.getSimpleName();
    /**
     * Created only when a fetch starts. onPostExecute appends to it, so onCreateView must create
     * it before the task is executed.
     */
    public ArrayList<HashMap<String,String>> notifications;
    RecyclerView recyclerView;
    public PersonalMessageAdapter adapter;
    private LinearLayoutManager layoutManager;
    Context context;
    private TextView statusText;
    private ProgressBar progressBar;
    private LinearLayout adContainer;
    private JSONObject response;

    public NotificationFragment2(){
    }

    /**
     * Writes the static MainActivity.pageTitle as a side effect. A fragment made with the
     * no-argument constructor leaves that title unchanged.
     */
    public NotificationFragment2(String title){
        MainActivity.pageTitle=title;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        context=getContext();
        recyclerView=(RecyclerView) rootView.findViewById(R.id.recyclerview_NotifiactionList);
        adContainer = (LinearLayout)rootView.findViewById(R.id.adViewLayout);
        AdHelper.getStoredSetting(getContext());
        progressBar=(ProgressBar)rootView.findViewById(R.id.prg_hisotry);
        statusText=(TextView)rootView.findViewById(R.id.tv_response);
        // Without a connection no task starts, so notifications stays null and only the text below
        // is shown.
        if(AdHelper.isNetworkAvailable(context,true)){
            notifications=new ArrayList<HashMap<String,String>>();
            new NotificationHistoryTask().execute();
        }else {
            statusText.setText("Check your Internet Connection!...");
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



    class NotificationHistoryTask extends AsyncTask<String, Void, JSONObject>{
        /**
         * Holds this task's own result. It is separate from the fragment's response field, which
         * onPostExecute fills.
         */
        JSONObject response;
        AuthJsonParser apiClient=new AuthJsonParser();
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {
                // The GET sends an empty parameter map. Authorization comes from the token passed
                // as the last argument.
                HashMap params=new HashMap();
                String url=baseUrl+ activeMessagesPath;
                response=apiClient.request(url,"GET",params, AdHelper.getPreference(tokenKey,getActivity()));
                if(response !=null){
                    Log.d("JSON result", response.toString());
                    return  response;
                }

            }catch (Exception e){
                // Any exception from the request ends up here, so the method returns null, the
                // same as a null response.
                e.printStackTrace();
            }
            // A null result sends onPostExecute to its "No Response" branch.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject o) {
            progressBar.setVisibility(View.GONE);
            // The page may have gone while the request ran; with no activity there is nothing to show.
            if (getActivity() == null) {
                return;
            }
            try {
                NotificationFragment2.this.response=o;
                String code;
                String jsonList;
                if(NotificationFragment2.this.response !=null) {
                    // getString throws JSONException when flagKey is absent. The catch at the end
                    // only logs, so no view is changed.
                    String flag = NotificationFragment2.this.response.getString(flagKey);
                    if (flag.equals("true")) {
                        jsonList = NotificationFragment2.this.response.getString(dataKey);
                        // An empty array arrives as the text "[]" and is treated like no data. Any
                        // other text is parsed again as a JSONArray.
                        if (jsonList != null && !jsonList.equals("[]")) {
                            JSONArray msgs = new JSONArray(jsonList);

                            for (int i = 0; i < msgs.length(); i++) {
                                // Each message must carry all six keys. A missing key throws, so
                                // the maps already added stay in notifications but no adapter is
                                // set.
                                JSONObject msg = msgs.getJSONObject(i);
                                String msgId = msg.getString(idKey);
                                String message = msg.getString(messageKey);
                                String status = msg.getString(statusKey);
                                String date = msg.getString(dateKey);
                                String day = msg.getString(dayKey);
                                String month = msg.getString(monthKey);
                                HashMap<String, String> msgMap = new HashMap<>();
                                msgMap.put(idKey, msgId);
                                msgMap.put(messageKey, message);
                                msgMap.put(statusKey, status);
                                msgMap.put(dateKey, date);
                                msgMap.put(dayKey, day);
                                msgMap.put(monthKey, month);
                                notifications.add(msgMap);
                            }
                            // The adapter is built only after the loop, over the complete list.
                            recyclerView.setHasFixedSize(true);
                            layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
                            recyclerView.setLayoutManager(layoutManager);
                            adapter = new PersonalMessageAdapter(getContext(),notifications);
                            recyclerView.setAdapter(adapter);
                        }
                        else {
                            recyclerView.setVisibility(View.GONE);
                            statusText.setVisibility(View.VISIBLE);
                            statusText.setText("No Persoanl Message History Found!...");
                        }
                    }else{
                        recyclerView.setVisibility(View.GONE);
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText("No Persoanl Message History Found!...");
                        Toast.makeText(getActivity(),NotificationFragment2.this.response.getString(messageKey),Toast.LENGTH_LONG).show();
                    }
                    // This check runs after either flag branch. A code of "5" therefore replaces
                    // the list or text shown above, and it also clears the preference stored under
                    // adTypeKey.
                    code=NotificationFragment2.this.response.getString(codeKey);
                    if(code !=null && code.equals("5")){
                        AdHelper.savePreference(adTypeKey,null,context);
                        recyclerView.setVisibility(View.GONE);
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText("You are Blocked Try after Sometimes");
                        Toast.makeText(context,NotificationFragment2.this.response.getString(messageKey),Toast.LENGTH_LONG).show();
                    }

                    }else{
                        // Reached when the task returned null, whether the request failed or
                        // threw.
                        recyclerView.setVisibility(View.GONE);
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText("No Response from server or Something goes Wrong!");
                    }

            } catch (JSONException e) {
                Log.e("Error",e.getMessage());
                e.printStackTrace();
            }

        }
    }


}
