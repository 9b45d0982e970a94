/*
 * Lists personal messages, each a map of strings read by AppConstants keys, showing day, month and
 * text with a delete control on every row. A delete tap first checks the network through AdHelper,
 * then runs DeleteMessageTask with the message id and the row index as strings. The task shows a
 * non-cancelable progress dialog, sends a DELETE for that id with the stored token, and on a
 * "true" flag removes the row from the static list and redraws. The list is static, so every
 * instance shares the data of the most recently constructed adapter.
 */
package com.galvonia.chrtismasgifanim.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.network.AuthJsonParser;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMessageAdapter extends RecyclerView.Adapter {
    /**
     * Static, so each constructor call replaces the list shared by all instances and by the delete
     * task.
     */
    public static ArrayList<HashMap<String, String>> items;
    Context context;
    ArrayList<Integer> positions;
    int unusedCounter = 0;
    /**
     * Overwritten on every bind, so it holds the most recently bound row, not the one tapped.
     */
    int clickedPosition;
    /**
     * Created in onPreExecute and dismissed in onPostExecute; a second task started meanwhile
     * replaces it.
     */
    private ProgressDialog progressDialog;

    public PersonalMessageAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.context = context;
        this.items = data;
        this.positions = positions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateHolder(parent, viewType);
    }

    public PersonalMessageViewHolder inflateHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.perosnalmsg_list_data, parent, false);
        PersonalMessageViewHolder v = new PersonalMessageViewHolder(view);
        return v;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {

        bindMessage((PersonalMessageViewHolder) holder, pos);
    }


    public void bindMessage(final PersonalMessageViewHolder holder, final int postion) {

        clickedPosition = postion;
        holder.day.setText(items.get(postion).get(AppConstants.dayKey));
        holder.month.setText(items.get(postion).get(AppConstants.monthKey));
        holder.description.setText(items.get(postion).get(AppConstants.messageKey));

        // The listener captures the row index at bind time and uses it both to read the id and to
        // pick the row to remove.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isOnline = AdHelper.isNetworkAvailable(context, true);
                if (isOnline) {
                    // The index is sent as a string because every AsyncTask argument here is a
                    // String; the task parses it back.
                    new DeleteMessageTask().execute(items.get(postion).get(AppConstants.idKey), String.valueOf(postion));
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public static class PersonalMessageViewHolder extends RecyclerView.ViewHolder {
        public TextView month;
        public TextView day;
        public TextView description;
        public LinearLayout deleteLayout;

        public PersonalMessageViewHolder(View itemView) {
            super(itemView);
            month = (TextView) itemView.findViewById(R.id.tv_month);
            day = (TextView) itemView.findViewById(R.id.tv_day);
            description = (TextView) itemView.findViewById(R.id.tv_description);
            deleteLayout = (LinearLayout) itemView.findViewById(R.id.llDelete);
        }

    }

    class DeleteMessageTask extends AsyncTask<String, String, JSONObject> {


        private JSONObject response;
        AuthJsonParser api = new AuthJsonParser();
        int position;

        @Override
        protected JSONObject doInBackground(String... args) {

            try {
                // If parsing or the request throws, response stays null and onPostExecute shows
                // the generic failure toast.
                position = Integer.parseInt(args[1]);
                // building Parameters
                HashMap<String, String> params = new HashMap<>();
                Log.d("request", "starting");


                // Example: id "42" gives baseUrl + personalMessagePath + "42".
                String tx = AppConstants.baseUrl + AppConstants.personalMessagePath + args[0];
                response = api.request(tx, "DELETE", params, AdHelper.getPreference(AppConstants.tokenKey, context));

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

            // The dialog is dismissed before the reply is examined, so it closes even when parsing
            // fails.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                response = json;
                if (response != null) {
                    // check json success tag
                    String flag = response.getString(AppConstants.flagKey);
                    if (flag.equals("true")) {

                        // notifyDataSetChanged rebinds every row, so rows after the removed one
                        // get listeners with their new, shifted indexes.
                        items.remove(position);
                        notifyDataSetChanged();
                        Toast.makeText(context, "Successfully Deleted.. ", Toast.LENGTH_LONG).show();
                    } else {
                        // A reply with any flag other than "true" shows the server's own message.
                        Toast.makeText(context, response.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "Something goes Wrong!..Or Check Your Internet Connection", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, which blocks further delete taps until the reply
            // arrives.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please Wait For Delete Perosnal Message...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }

}
