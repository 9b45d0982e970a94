/*
 * A two-tab page: one tab sends a mobile number, an amount and an operator, and the other fetches
 * and lists past recharges. onCreateView wires up both tab clicks, which toggle rechargeLayout and
 * historyLayout and swap the tab colours, and fills a horizontal operator strip from two parallel
 * lists. The transfer click checks the inputs and the static OperatorAdapter.selectedOperator
 * before it starts RechargeTask, which POSTs to baseUrl + debitPath. Each tap on the history tab
 * starts RechargeHistoryTask, which GETs getAllRechargePath and hands grouped entries to a
 * HistoryAdapter. Both tasks write the fragment's response field, and both show and hide a
 * progress dialog through AdHelper.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvonia.chrtismasgifanim.Activity.LoginActivity;
import com.galvonia.chrtismasgifanim.MainActivity;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.adapter.HistoryAdapter;
import com.galvonia.chrtismasgifanim.adapter.OperatorAdapter;
import com.galvonia.chrtismasgifanim.network.AuthJsonParser;
import com.galvonia.chrtismasgifanim.utils.AdHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.galvonia.chrtismasgifanim.utils.AppConstants.*;

@SuppressLint("ValidFragment")
public class RechargeFragment extends Fragment {
    private final static String TAG = RechargeFragment.class.getSimpleName();
    private EditText mobileInput,amountInput;
    private TextView rechargeTab,historyTab,titleView,noResponseView,submitButton;
    private LinearLayout mainLayout,rechargeLayout,historyLayout;
    private RecyclerView operatorList,historyList;
    ProgressBar progressBar;
    /**
     * Parallel lists with eleven entries each, passed together to OperatorAdapter, so position i
     * of the names matches position i of the icons. Adding an operator means adding to both lists
     * in the same place.
     */
    ArrayList<String> operatorNames;
    ArrayList<Integer> operatorIcons;
    private LinearLayoutManager layoutManager;
    private OperatorAdapter operatorAdapter;
    private HistoryAdapter historyAdapter;
    /**
     * Shared by the onPostExecute of both tasks. Whichever task finishes last leaves its result
     * here.
     */
    private JSONObject response;
    Context context;
    private LinearLayout adContainer;

    /** The framework re-creates the page with this one, after a rotation or a process restore. */
    public RechargeFragment(){
    }

    /**
     * Writes the static MainActivity.pageTitle as a side effect. The no-argument constructor does
     * not.
     */
    public RechargeFragment(String title){
        MainActivity.pageTitle=title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recharge, container, false);
       context=getContext();
        //ad
        adContainer = (LinearLayout)rootView.findViewById(R.id.adViewLayout);
        AdHelper.getStoredSetting(getContext());


        mobileInput=(EditText) rootView.findViewById(R.id.edt_mobilenumer);
        amountInput=(EditText) rootView.findViewById(R.id.edt_amount);
        TextView transfer=(TextView)rootView.findViewById(R.id.img_recharge);
        titleView=(TextView) rootView.findViewById(R.id.tv_title);
        noResponseView=(TextView) rootView.findViewById(R.id.tv_noreponse);
        rechargeTab=(TextView) rootView.findViewById(R.id.tv_recharge);
        historyTab=(TextView) rootView.findViewById(R.id.tv_history);
        submitButton=(TextView)rootView.findViewById(R.id.tvSetButtonText);
        submitButton.setText("Transfer Now");
        mainLayout=(LinearLayout)rootView.findViewById(R.id.llreHiMain);
        rechargeLayout=(LinearLayout)rootView.findViewById(R.id.llrecharge);
        historyLayout=(LinearLayout)rootView.findViewById(R.id.llHistory);
        progressBar=(ProgressBar)rootView.findViewById(R.id.prg_hisotry);
        operatorList=(RecyclerView)rootView.findViewById(R.id.recycler_view);
        historyList=(RecyclerView)rootView.findViewById(R.id.hisotry_list);
        titleView.setText("RECHARGE");
        rechargeTab.setText("RECHARGE");
        // Every tap that finds a connection starts a new history fetch. The views are switched
        // before the fetch, so the history layout shows even when offline.
        historyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.VISIBLE);
                rechargeTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                historyTab.setBackgroundColor(getResources().getColor(R.color.textcolor));
                titleView.setText("HISTORY");
                if(AdHelper.isNetworkAvailable(getActivity(),true)){
                    new RechargeHistoryTask().execute();
                }
            }
        });
        // Starting state: the recharge tab has the highlight colour. The history tab keeps its
        // layout colour until one of the tab clicks sets it.
        rechargeTab.setBackgroundColor(getResources().getColor(R.color.textcolor));
        rechargeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeLayout.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.GONE);
                rechargeTab.setBackgroundColor(getResources().getColor(R.color.textcolor));
                historyTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                titleView.setText("RECHARGE");
            }
        });

        transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (number, amount, operator), and the first failure shows a
                // toast and sends nothing. Only length is checked, so an input of "  " passes here
                // and is sent as "" after the trim in RechargeTask.
                if(mobileInput.getText().toString().length()==0){
                    Toast.makeText(getContext(),"Enter Mobile Number",Toast.LENGTH_LONG).show();
                }else if(amountInput.getText().toString().length()==0){
                    Toast.makeText(getContext(),"Enter Recharge Amount",Toast.LENGTH_LONG).show();
                }else if(OperatorAdapter.selectedOperator==null){
                    Toast.makeText(getContext(),"Select operator ",Toast.LENGTH_LONG).show();
                }else {
                    if(AdHelper.isNetworkAvailable(getActivity(),true)){
                        new RechargeTask().execute();
                    }

                }
            }
        });
        // Names are shown in this order. Which name ends up in selectedOperator is decided inside
        // OperatorAdapter.
        operatorNames=new ArrayList<>(Arrays.asList("AIRTEL","VODAFONE","IDEA","JIO","TATAINDICOM","TATADOCOMO","UNINOR","BSNL","AIRCEL","VIDEOCON","MTS"));
        operatorIcons=new ArrayList<>(Arrays.asList(R.drawable.ic_op_airtel,R.drawable.ic_op_vodafone,R.drawable.ic_op_idea,
                R.drawable.ic_op_jio,R.drawable.ic_op_tataindicom,R.drawable.ic_op_tatadocomo,R.drawable.ic_op_uninor,R.drawable.ic_op_bsnl,
                R.drawable.ic_op_aircel,R.drawable.ic_op_videcon,R.drawable.ic_op_mts));
        operatorList.setHasFixedSize(true);
        // Horizontal, so the operators scroll sideways in one row.
        layoutManager=new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        operatorList.setLayoutManager(layoutManager);
        operatorAdapter=new OperatorAdapter(getContext(),operatorNames,operatorIcons);
        operatorList.setAdapter(operatorAdapter);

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
    class RechargeTask extends AsyncTask<String, Void, JSONObject>{
        AuthJsonParser apiClient=new AuthJsonParser();
        @Override
        protected void onPreExecute() {
            AdHelper.showProgressDialog(getContext());
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {
                HashMap params=new HashMap();
                // The inputs are read when the background step runs, not when the button is
                // tapped. Values are trimmed, and "operator" is the static selection checked by
                // the click handler.
                params.put("mobile",mobileInput.getText().toString().trim());
                params.put("operator",OperatorAdapter.selectedOperator);
                params.put("amount",amountInput.getText().toString().trim());
                String url=baseUrl+ debitPath;
                Log.d("request","starting");
                // A null result or any exception leads onPostExecute to the "Please Try Again"
                // toast.
                JSONObject response=apiClient.request(url,"POST",params, AdHelper.getPreference(tokenKey,getActivity()));
                return  response;
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject o) {
            AdHelper.hideProgressDialog();
            // The page may have gone while the request ran; with no activity there is nothing to show.
            if (getActivity() == null) {
                return;
            }
            try {
                response=o;
                if(response !=null) {
                    // The code is read before the flag. If codeKey is absent, getString throws and
                    // neither toast below appears.
                    String code=response.getString(codeKey);
                    // For "5", the adTypeKey preference is cleared and the method carries on to
                    // the flag check.
                    if(code !=null && code.equals("5")){
                        AdHelper.savePreference(adTypeKey,null,context);
                    }
                    else if(code !=null && code.equals("25")){
                        // clear the stored login data and return to the login screen
                        AdHelper.savePreference(tokenKey, null, getContext());
                        // The token, id and notification type are cleared together. After finish()
                        // the method does not return, so the flag check below still runs and may
                        // still show a toast.
                        AdHelper.savePreference(idKey, null, getContext());
                        AdHelper.savePreference(notificationTypeKey, null, getContext());
                        Intent i=new Intent(getActivity(), LoginActivity.class);
                        startActivity(i);
                        getActivity().finish();
                    }
                    // On success both inputs are emptied, but OperatorAdapter.selectedOperator
                    // keeps its value for the next transfer.
                    if (response.getString(flagKey).equals("true")) {
                        mobileInput.setText("");
                        amountInput.setText("");
                        Toast.makeText(getContext(), response.getString(messageKey), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), response.getString(messageKey), Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(getContext(), "Please Try Again After Sometimes !...", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Log.e("Error",e.getMessage());
                e.printStackTrace();
            }

        }
    }
    class RechargeHistoryTask extends AsyncTask<String, Void, JSONObject>{
        AuthJsonParser apiClient=new AuthJsonParser();
        /**
         * After a successful fetch, keys has one item per group in the data object and entries has
         * every record of all groups, flattened in group order. HistoryAdapter receives both
         * lists.
         */
        ArrayList<JSONObject> entries=new ArrayList<>();
        ArrayList<String> keys=new ArrayList<>();
        @Override
        protected void onPreExecute() {
            keys.clear();
            entries.clear();
            // Closed by hideProgressDialog at the start of onPostExecute, which runs whether or
            // not the fetch succeeded.
            AdHelper.showProgressDialog(getContext());
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {
                HashMap params=new HashMap();
                String url=baseUrl+ getAllRechargePath;
                JSONObject response=apiClient.request(url,"GET",params, AdHelper.getPreference(tokenKey,getActivity()));
                if(response!=null){
                    Log.d("JSON result",response.toString());
                    return response;
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject o) {
            AdHelper.hideProgressDialog();
            // The page may have gone while the request ran; with no activity there is nothing to show.
            if (getActivity() == null) {
                return;
            }
            try {
                response=o;
                if(response !=null) {
                    String code;
                    String historyData;
                    JSONArray historyArray;
                    // The checks run in order: flag, then whether data is "[]", then the code. The
                    // code check can override what the earlier branches showed.
                    if (response.getString(flagKey).equals("true")) {
                        historyData = response.getString(dataKey);
                        if (historyData != null && !historyData.equals("[]")) {
                            // Here the data is an object, not an array. Each key names a group,
                            // and its value is text that parses as a JSONArray. For example,
                            // {"a":[{…},{…}],"b":[{…}]} gives keys [a, b] and three entries.
                            JSONObject history = new JSONObject(historyData);
                            Iterator<String> keysItr = history.keys();
                            while (keysItr.hasNext()) {
                                String key = keysItr.next();
                                keys.add(key);
                                String value = history.getString(key);
                                // If a group's value does not parse as an array, a JSONException
                                // skips the rest of the loop and the binding below, leaving the
                                // list as it was.
                                historyArray=new JSONArray(value);
                                if(historyArray !=null) {
                                    for (int i = 0; i < historyArray.length(); i++) {
                                        JSONObject entry = historyArray.getJSONObject(i);
                                        entries.add(entry);
                                    }
                                }else {
                                    noResponseView.setVisibility(View.VISIBLE);
                                    noResponseView.setText("No Recharge History Found!..");
                                }
                            }
                            // Binding happens once, after every group has been read, and it
                            // replaces any adapter from an earlier tap.
                            historyList.setHasFixedSize(true);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            historyList.setLayoutManager(layoutManager);
                            historyAdapter=new HistoryAdapter(getContext(),keys,entries);
                            historyList.setAdapter(historyAdapter);
                            historyList.setVisibility(View.VISIBLE);
                            // The "no history" text is hidden whenever a list is bound, even one
                            // whose groups are all empty.
                            noResponseView.setVisibility(View.GONE);
                        } else {
                            historyList.setVisibility(View.GONE);
                            noResponseView.setVisibility(View.VISIBLE);
                            noResponseView.setText("No Recharge History Found!..");
                        }
                    } else {
                        historyList.setVisibility(View.GONE);
                        noResponseView.setVisibility(View.VISIBLE);
                        // When the flag is not "true", the server's message is shown both in the
                        // view and as a toast.
                        noResponseView.setText(response.getString(messageKey));
                        Toast.makeText(getActivity(), response.getString(messageKey), Toast.LENGTH_LONG).show();
                    }
                    // Runs after either flag branch. A code of "5" clears the adTypeKey preference
                    // and replaces the list with the server message.
                    code=response.getString(codeKey);
                    if(code !=null && code.equals("5")){
                        AdHelper.savePreference(adTypeKey,null,context);
                        historyList.setVisibility(View.GONE);
                        noResponseView.setVisibility(View.VISIBLE);
                        noResponseView.setText(response.getString(messageKey));
                        Toast.makeText(context,response.getString(messageKey),Toast.LENGTH_LONG).show();
                    }
                }else {
                    // Reached when the task returned null, either because the request failed or
                    // because it threw an exception.
                    historyList.setVisibility(View.GONE);
                    noResponseView.setVisibility(View.VISIBLE);
                    noResponseView.setText("Please Try Again After Sometimes !...");
                }
            } catch (JSONException e) {
                Log.e("Error",e.getMessage());
                e.printStackTrace();
            }

        }
    }

}
