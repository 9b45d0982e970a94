/*
 * Shows a list of members, each held as a JSON string, as RecyclerView rows with a name and a
 * count, and opens a member's nested group in a new DownlineFragment when its row is tapped.
 * onCreateViewHolder inflates a row through inflateHolder, and onBindViewHolder casts the holder
 * and hands it to bindHolder, which parses the string at that position. The holder's click handler
 * parses the same string again to pull out the nested array. The names list is kept by reference,
 * so changes made to it by the caller need a notify call before rows and count agree again.
 */
package com.galvonia.chrtismasgifanim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonia.chrtismasgifanim.MainActivity;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.fragment.DownlineFragment;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownlineAdapter2 extends RecyclerView.Adapter {

    /**
     * Each entry is one member's JSON object as text, carrying the name and count keys and a
     * nested data array; its size is the row count.
     */
    private ArrayList<String> names;
    /**
     * Used only to reach the support fragment manager when a row is tapped.
     */
    private MainActivity mainActivity;

    @Override
    public int getItemCount() {
        return names.size();
    }

    public DownlineAdapter2(MainActivity mainActivity, ArrayList<String> names) {
        this.mainActivity = mainActivity;
        this.names = names;
    }

    /**
     * Not static, so the click handler can read the adapter's names list at tap time.
     */
    class DownlineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout mainLayout;
        TextView nameText, joiningText, initialText, mobileText;

        public DownlineViewHolder(View view) {
            super(view);

            mainLayout = (LinearLayout) view.findViewById(R.id.llMain);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            joiningText = (TextView) view.findViewById(R.id.tv_totaljoining);
            initialText = (TextView) view.findViewById(R.id.tv_firstcharcter);
            mobileText = (TextView) view.findViewById(R.id.tv_mobile);

            mainLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llMain:
                    // The member's own group comes in the row and opens over this list.
                    try {
                        // getAdapterPosition is read at tap time rather than kept from binding, so
                        // the tap opens the item the row shows now. For example, an object whose
                        // data array holds two objects yields a two-entry list for the new
                        // fragment.
                        JSONArray group = new JSONObject(names.get(getAdapterPosition())).getJSONArray(AppConstants.dataKey);
                        ArrayList<String> members = new ArrayList<String>();
                        for (int i = 0; i < group.length(); i++) {
                            // Each nested object is turned back into text, so the new fragment
                            // gets a list in the same form this adapter takes.
                            members.add(group.getJSONObject(i).toString());
                        }
                        DownlineFragment fragment = new DownlineFragment();
                        fragment.setItems(members);
                        // Replacing the content frame and adding the transaction to the back stack
                        // lets Back return to this list.
                        mainActivity.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.nav_contentframe, fragment).addToBackStack(null).commit();
                    } catch (JSONException e) {
                        // A row whose text is not JSON, or has no data array, only logs the error
                        // and opens nothing.
                        e.printStackTrace();
                    }
                     break;
            }
        }
    }

    public DownlineViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.downline_list_data, parent, false);
        DownlineViewHolder holder = new DownlineViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((DownlineViewHolder) holder, position);
    }

    public void bindHolder(DownlineViewHolder holder, int position) {

        String jsonObject = names.get(position);
        holder.mobileText.setVisibility(View.GONE);
        // Any parse error or missing key is swallowed. The texts are cleared first, so the row
        // then shows no name and count left by a previously bound item.
        holder.nameText.setText("");
        holder.joiningText.setText("");
        try {
            JSONObject object = new JSONObject(jsonObject);
            // Both keys are read before either text is set, so a missing count also leaves the
            // name empty.
            String name = object.getString(AppConstants.nameKey);
            String joining = object.getString(AppConstants.countKey);
            holder.nameText.setText(name);
            holder.joiningText.setText(joining);
        } catch (Exception e) {

        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup i, int viewType) {
        return inflateHolder(i, viewType);
    }
}
