/*
 * Shows transfer history rows from a list of JSON objects, alongside a list of maps that holds
 * each row's refresh flag under interUpdateKey; both lists are indexed by the same row position.
 * Binding fills date, app, amount, direction and remark and, from the error status, makes a row
 * either inert with a success icon ("0") or tappable with an animated pending icon ("1"). Tapping
 * a pending row whose flag is "0" while online sets the flag and starts TransferTask, which
 * fetches the record by id. A reply with code 25 or 999 clears the stored session and opens the
 * login screen, and a successful reply replaces the matching JSON object and redraws.
 */
package com.galvonia.chrtismasgifanim.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvonia.chrtismasgifanim.Activity.LoginActivity;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.network.AuthJsonParser;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferHistoryAdapter extends RecyclerView.Adapter {

    /**
     * One map per row, in the same order as jsonItems; each needs an interUpdateKey value that
     * parses as an integer for a tap to work. The constructor replaces this initial empty list.
     */
    ArrayList<HashMap<String, String>> transfers = new ArrayList<>();
    Activity activity;
    /**
     * A single Animation instance is started on every pending icon; it is reloaded whenever a
     * holder detaches.
     */
    Animation tweenAnimation;
    ArrayList<JSONObject> jsonItems;
    private Boolean enabled = true;


    public TransferHistoryAdapter(Activity activity, ArrayList<JSONObject> jsonObjects, ArrayList<HashMap<String, String>> transfers) {
        this.activity = activity;
        // Loaded here so pending rows bound before any detach already have an animation to start.
        tweenAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.tween);
        this.jsonItems = jsonObjects;
        this.transfers = transfers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public TransferViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.histroy_intertranfer_adapter_layout, parent, false);
        TransferViewHolder v = new TransferViewHolder(view);
        return v;
    }

    /**
     * Delegates to attachHolder, which only runs the default attach handling.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachHolder((TransferViewHolder)holder);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {

        bindTransfer((TransferViewHolder)holder,pos);
    }

    /**
     * Runs on each detach: performs the default detach handling, loads a new Animation object for
     * rows bound later, and marks the holder recyclable.
     */
    public void startTweenAnimation(TransferViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        tweenAnimation = AnimationUtils.loadAnimation(activity, R.anim.tween);
        holder.setIsRecyclable(true);
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView only reuses a
     * holder for the same position and each row keeps its own view.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    public static class TransferViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView appNameText;
        TextView remarkText;
        TextView amountText;
        TextView directionText;
        ImageView appLogo;
        ImageView statusIcon;
        LinearLayout mainLayout;
        public TransferViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tvDate);
            appNameText = (TextView) itemView.findViewById(R.id.tvAppName);
            remarkText = (TextView) itemView.findViewById(R.id.tvRemark);
            amountText = (TextView) itemView.findViewById(R.id.tvAppTransferAmount);
            directionText = (TextView) itemView.findViewById(R.id.tvDeductionBalance);
            appLogo = (ImageView) itemView.findViewById(R.id.ivAppLogo);
            statusIcon = (ImageView) itemView.findViewById(R.id.ivStatus);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.llMain);
        }
    }

    /**
     * Every field is read with getString, so a missing key throws JSONException, caught at the
     * end, leaving the row partly filled and with no new click listener.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void bindTransfer(final TransferViewHolder holder, final int postion) {

        try {
            JSONObject transferObject = jsonItems.get(postion);
            Log.d("JSONEXDATYA",""+transferObject.toString());
            final String id = transferObject.getString(AppConstants.idKey);
            String date = transferObject.getString(AppConstants.dateKey);
            String appname = transferObject.getString(AppConstants.appKey);
            String remark = transferObject.getString(AppConstants.transferNoteKey);
            String beforeblance = transferObject.getString(AppConstants.beforeBalanceKey);
            final String amount = transferObject.getString(AppConstants.amountKey);
            // a leading minus sign marks an outgoing transfer
            if(amount.indexOf("-") >= 0){
                holder.directionText.setText("Sent");
                holder.directionText.setTextColor(activity.getResources().getColor(R.color.AlizarinCrimson));
            }else {
                holder.directionText.setText("Recived");
                holder.directionText.setTextColor(activity.getResources().getColor(R.color.successColor));

            }
            String newamount = amount.replace("-","");
            String afterblance = transferObject.getString(AppConstants.afterBalanceKey);
            String remarks = transferObject.getString(AppConstants.remarksKey);
            String errorStatus = transferObject.getString(AppConstants.errorStatusKey);
            String errorMessage = transferObject.getString(AppConstants.errorMsgKey);
            String appName = transferObject.getString(AppConstants.appNameKey);

            // Only these two app names set a logo; any other name keeps the drawable already in
            // the view.
            if(appName.equalsIgnoreCase("Fashion Style")){
                holder.appLogo.setImageDrawable(activity.getResources().getDrawable(R.drawable.app3));
            }else if(appName.equalsIgnoreCase("Hair Style")){
                holder.appLogo.setImageDrawable(activity.getResources().getDrawable(R.drawable.app2));
            }

            holder.amountText.setText(activity.getResources().getString(R.string.Rs)+newamount);
            holder.dateText.setText(date);
            holder.appNameText.setText(appName);

            // A JSON null comes back from getString as the text "null", which is why the
            // comparison is against that word.
            if(remarks.equalsIgnoreCase("null")){
                holder.remarkText.setText("No Remarks");
            }else{
                holder.remarkText.setText(remarks);
            }



            // Status "0" disables the row, and a disabled view does not deliver clicks even though
            // setOnClickListener below marks it clickable. Any status other than "0" or "1"
            // changes neither the row state nor the icon.
            if(errorStatus!=null && errorStatus.equalsIgnoreCase("0")){
                holder.mainLayout.setEnabled(false);
                holder.mainLayout.setClickable(false);
                holder.mainLayout.setFocusable(false);
                holder.mainLayout.setFocusableInTouchMode(false);

                holder.statusIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.history_success));
                holder.statusIcon.clearAnimation();
            }else if(errorStatus!=null && errorStatus.equalsIgnoreCase("1")){
                Log.d("JSONEXDATYA","true");
                holder.mainLayout.setEnabled(true);
                holder.mainLayout.setClickable(true);
                holder.mainLayout.setFocusable(true);
                holder.mainLayout.setFocusableInTouchMode(true);
                holder.statusIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.history_pending));
                // All pending icons share the one animation instance loaded most recently.
                holder.statusIcon.startAnimation(tweenAnimation);

                if(!errorMessage.equalsIgnoreCase("null")){

                }
            }

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The index is the one captured at bind time; flag "1" means a request for
                    // this row is still in flight, so the tap is ignored.
                    if(Integer.parseInt(transfers.get(postion).get(AppConstants.interUpdateKey)) == 0) {

                        boolean isOnline = AdHelper.isNetworkAvailable(activity, true);
                        if (isOnline) {

                            // The flag is set to "1" before the request starts, so repeated taps
                            // on the row start no second request until its reply has come back
                            // and set it to "0" again. The new map replaces the old
                            // one, keeping only the position and flag keys. When offline, the flag
                            // stays "0" and a later tap can try again.
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put(AppConstants.interpositionKey,String.valueOf(postion));
                            hashMap.put(AppConstants.interUpdateKey,"1");
                            transfers.set(postion,hashMap);
                            // The record id goes first and the row index second; the task parses
                            // both as integers.
                            new TransferTask().execute(id, String.valueOf(postion));
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    class TransferTask extends AsyncTask<String, String, JSONObject> {


        /**
         * position holds the record id, not a row index; row holds the index of the tapped row in
         * transfers.
         */
        int position, row;
        JSONObject response,result;
        AuthJsonParser api = new AuthJsonParser();


        @Override
        protected JSONObject doInBackground(String... args) {

            try {
                // args[0] is the record id. It must be an integer string, because it is matched
                // against each row's parsed id. If parsing or the request throws, response stays
                // null and onPostExecute shows the retry toast. args[1] is the tapped row's index.
                row = Integer.parseInt(args[1]);
                position = Integer.parseInt(args[0]);
                // building Parameters
                HashMap<String, String> params = new HashMap<>();
                Log.d("request", "starting");

                String tx = AppConstants.baseUrl + AppConstants.transferHistoryPath+args[0];
                response = api.request(tx, "GET", params, AdHelper.getPreference(AppConstants.tokenKey, activity));

                return response;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(JSONObject json) {

            // Closes the dialog opened in onPreExecute before anything else, so it closes even if
            // the reply fails to parse.
            AdHelper.hideProgressDialog();
            // Whatever the reply, a tap on the row may refresh it again.
            transfers.get(row).put(AppConstants.interUpdateKey, "0");

            try {

                result = json;
                if (result != null) {

                    // The refresh flag has already been reset above, so a reply missing the code
                    // key still leaves the row tappable again.
                    String msg =result.getString(AppConstants.codeKey);
                    if(msg.equals("5")){

                    }
                    // codes 25 and 999 clear the stored session and open the login screen
                    if (msg != null && msg.equals("25")) {
                        // Code 25 opens the login screen but leaves this activity on the back
                        // stack; code 999 below also finishes it. After either, handling carries
                        // on to the flag check.
                        AdHelper.savePreference(AppConstants.tokenKey, null, activity);
                        AdHelper.savePreference(AppConstants.idKey, null, activity);
                        AdHelper.savePreference(AppConstants.notificationTypeKey, null, activity);
                        Intent loginIntent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(loginIntent);
                    } else if (msg != null && msg.equals("999")) {
                        AdHelper.savePreference(AppConstants.tokenKey, null, activity);
                        AdHelper.savePreference(AppConstants.idKey, null, activity);
                        AdHelper.savePreference(AppConstants.notificationTypeKey, null, activity);
                        Intent loginIntent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(loginIntent);
                        activity.finish();
                    }

                    // check json success tag
                    String flag = result.getString(AppConstants.flagKey);
                    if (flag.equals("true")) {
                        // The data value is read as text and parsed into a new object for each
                        // matching row.
                        String data = result.getString(AppConstants.dataKey);

                        if (data == null || data.equals("")) {
                        }else{

                            for(int i=0;i<jsonItems.size();i++){

                               // Each row's id must parse as an integer here. Example: with row
                               // ids "10" and "11" and position 11, the object at index 1 is
                               // replaced.
                               int transfervalue = Integer.parseInt(jsonItems.get(i).getString(AppConstants.idKey));
                               if(position == transfervalue){
                                   JSONObject object = new JSONObject(data);
                                   jsonItems.set(i,object);
                                   // Rebinding reapplies the status icon and enabled state from
                                   // the new object.
                                   notifyDataSetChanged();
                               }
                            }
                        }

                    } else {
                        Toast.makeText(activity ,result.getString(AppConstants.messageKey ),Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A null reply, from a failed request or a bad argument, ends in this retry
                    // toast.
                    Toast.makeText(activity, "Please Try Again After Sometimes !...", Toast.LENGTH_LONG).show();

                }
            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown through AdHelper before the request runs in the
            // background.
            AdHelper.showProgressDialog(activity);
        }
    }

    /**
     * Runs the default attach handling for the holder.
     */
    public void attachHolder(TransferViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Casts to TransferViewHolder, which every holder created by this adapter is.
        startTweenAnimation((TransferViewHolder)holder);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so a row's id changes if rows shift.
        return position;
    }
    @Override
    public int getItemCount() {
        // The count comes from jsonItems, so transfers needs at least as many entries for every
        // row to respond to taps.
        return jsonItems.size();
    }
}
