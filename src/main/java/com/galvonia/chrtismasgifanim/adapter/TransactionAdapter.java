/*
 * Binds wallet transaction records, each a JSONObject, into the same row layout the history list
 * inflates. Each row shows date, mobile number, an amount with a currency prefix, a total amount,
 * a transaction date and a status icon. onCreateViewHolder inflates through inflateHolder, and
 * onBindViewHolder casts the holder and hands it to bindHolder, which reads the keys in order and
 * sets each text as soon as its value is known. Unlike the history list, these rows do not fold:
 * the trans layout is hidden on every bind and no click listener is set.
 */
package com.galvonia.chrtismasgifanim.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList<String> titles;
    /**
     * One record per row; its size is the row count.
     */
    ArrayList<JSONObject> items;
    private Boolean isExpanded = true;


    public TransactionAdapter(Context context, ArrayList<String> titles, ArrayList<JSONObject> items) {
        this.context = context;
        this.titles = titles;
        this.items = items;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    public static  class  TransactionViewHolder extends RecyclerView.ViewHolder
    {

        LinearLayout  dateLayout, subItemLayout, transLayout, mainLayout;
        ImageView  plusIcon, statusIcon;
        TextView dateText, mobileText, amountText, operatorText, walletText, totalAmountText, totalDateText;

        public TransactionViewHolder(View view) {
            super(view);
            subItemLayout = (LinearLayout) view.findViewById(R.id.llSubItem);
            dateLayout = (LinearLayout) view.findViewById(R.id.llDate);
            plusIcon = (ImageView) view.findViewById(R.id.img_plus);
            statusIcon = (ImageView) view.findViewById(R.id.ivStatus);
            dateText = (TextView) view.findViewById(R.id.tvDate);
            mobileText = (TextView) view.findViewById(R.id.tvMobile);
            amountText = (TextView) view.findViewById(R.id.tvAmount);
            operatorText = (TextView) view.findViewById(R.id.tvOperator);
            walletText = (TextView) view.findViewById(R.id.tvWalletName);
            totalAmountText = (TextView) view.findViewById(R.id.tvTAmount);
            totalDateText = (TextView) view.findViewById(R.id.tvTDate);
            transLayout= (LinearLayout) view.findViewById(R.id.llTrans);
            mainLayout= (LinearLayout) view.findViewById(R.id.llMain);
        }
    }

    public TransactionViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.histroy_adapter_layout, parent, false);
        TransactionViewHolder holder = new TransactionViewHolder(v);
        return holder;
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TransactionViewHolder) holder, position);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void bindHolder(final TransactionViewHolder holder, final int position) {
        // Texts are not cleared first, so when getString throws on a missing key, every later
        // text, and the status icon, keep what the recycled view showed before.
        try {
            JSONObject object = items.get(position);
            String userId = "",id = "", walletName = "", mobileNo = "" , rechargeAmount = "",  totalAmount = "", transactionDate = "", status = "", rechargeDate = "";

            rechargeDate = object.getString(AppConstants.dateKey);
            walletName = object.getString(AppConstants.walletNameKey);
            mobileNo = object.getString(AppConstants.mobileNoKey);
            rechargeAmount = object.getString(AppConstants.amountKey);

            holder.dateText.setText(rechargeDate);
            holder.mobileText.setText(mobileNo);
            // The amount reads as a space, the R.string.Rs text, a space and the value; a value of
            // 50 ends in " 50".
            holder.amountText.setText(" " + context.getResources().getString(R.string.Rs) + " " + rechargeAmount);
            // Hidden on every bind; the total amount and date below are still filled in.
            holder.transLayout.setVisibility(View.GONE);
            totalAmount = object.getString(AppConstants.transactionAmountKey);
            transactionDate = object.getString(AppConstants.transactionDateKey);
            holder.totalAmountText.setText(totalAmount);
            holder.totalDateText.setText(transactionDate);
            // The wallet label is fixed text, and the walletName read above is not shown.
            holder.walletText.setText("Paytm");
            status = object.getString(AppConstants.statusKey);
            // Status "0", "1" and "2" pick the pending, true and close check icons; any other
            // value leaves the icon as it was.
            if (status != null && status.equals("0"))
            {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.chk_pending));
            }
            else if (status != null && status.equals("1"))
            {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.chk_true));
            }
            else if (status != null && status.equals("2"))
            {
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.chk_close));
            }

        }
        catch (JSONException ex)
        {
            // The error is only logged, and texts set before the failing key stay on screen.
            ex.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup i, int viewType) {

        return  inflateHolder(i,viewType );

    }
}
