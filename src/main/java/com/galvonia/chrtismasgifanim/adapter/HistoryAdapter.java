/*
 * Binds recharge history records, each a JSONObject, into rows that show date, mobile number,
 * amount, operator and a status word, with a date header that folds and unfolds a sub-item panel.
 * bindHolder resets each recycled row to the open state, fills its texts and sets a click listener
 * on the header. That listener calls collapse or expand, and both drive the panel's height frame
 * by frame through a ValueAnimator built by createHeightAnimator. The open or closed state lives
 * on each HistoryViewHolder rather than on the adapter, and every bind resets it.
 */
package com.galvonia.chrtismasgifanim.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAdapter extends
        RecyclerView.Adapter {
    Context context;
    ArrayList<String> titles;
    /**
     * One record per row; its size is the row count.
     */
    ArrayList<JSONObject> items;
    ArrayList<HashMap<String, String>> rows;

    public HistoryAdapter(Context context, ArrayList<String> titles, ArrayList<JSONObject> items) {
        this.context = context;
        this.titles = titles;
        this.items = items;
    }


    /**
     * Returns an unstarted animator that writes each animated int straight into the item's layout
     * height; callers start it. For ofInt(0, 240), the height steps from 0 up to 240 over the
     * animator's default duration.
     */
    private ValueAnimator createHeightAnimator(int start, int end, final LinearLayout item) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
                layoutParams.height = value;
                // The params are set back so the view requests a new layout; changing the height
                // field alone would not redraw it.
                item.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    private void expand(final LinearLayout view) {
        // The view is made visible, then measured UNSPECIFIED in both directions, so it reports
        // the full height it wants with no parent limit; that height is where the animation ends.
        view.setVisibility(View.VISIBLE);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Starts from 0, so the panel grows from nothing whatever height it had when tapped.
        ValueAnimator animator = createHeightAnimator(0, view.getMeasuredHeight(), view);
        animator.start();
    }

    private void collapse(final LinearLayout view) {
        // Starts from the height currently drawn and ends at 0; the view stays VISIBLE, only its
        // height shrinks.
        ValueAnimator animator = createHeightAnimator(view.getHeight(), 0, view);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Static, so it holds no link to the adapter; the click handling is set up in bindHolder,
     * where the adapter's expand and collapse can be reached.
     */
    public static  class  HistoryViewHolder extends RecyclerView.ViewHolder
    {
        private final RecyclerView subItemList;
        LinearLayout  dateLayout;
        LinearLayout subItemLayout;
        ImageView  plusIcon;
        TextView dateText, mobileText, amountText, operatorText, statusText;
        /** Whether this row's panel is open. Each row keeps its own, so a tap acts on its own state. */
        Boolean expanded = true;

        public HistoryViewHolder(View view) {
            super(view);
            subItemLayout = (LinearLayout) view.findViewById(R.id.llSubItem);
            dateLayout = (LinearLayout) view.findViewById(R.id.llDate);
            plusIcon = (ImageView) view.findViewById(R.id.img_plus);
            dateText = (TextView) view.findViewById(R.id.tvDate);
            mobileText = (TextView) view.findViewById(R.id.tvMobile);
            amountText = (TextView) view.findViewById(R.id.tvAmount);
            operatorText = (TextView) view.findViewById(R.id.tvOperator);
            statusText = (TextView) view.findViewById(R.id.tvStatus);
            subItemList = (RecyclerView) view.findViewById(R.id.subItemRecylerview);

        }
    }

    public HistoryViewHolder createHolder(ViewGroup parent, int viewType)
    {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.histroy_adapter_layout,parent,false);
        HistoryViewHolder holder = new HistoryViewHolder(v);
        return holder;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindHolder((HistoryViewHolder)holder, position);
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void bindHolder( final  HistoryViewHolder holder, final int position)
    {
        // The close icon matches the open state set just below.
        holder.plusIcon.setImageResource(R.drawable.close);
        // A row is bound open, whatever the recycled view showed before.
        holder.expanded = true;
        // WRAP_CONTENT replaces any fixed height an earlier animation left on this recycled view,
        // so a row that was collapsed to 0 shows its panel again; requestLayout applies the
        // change.
        holder.subItemLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.subItemLayout.requestLayout();

        // A new listener replaces the old one on every bind, and it captures this holder rather
        // than the position, so it toggles whatever row the view holds now.
        holder.dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag chooses the direction, and the icon swaps between the open and close
                // drawables to match the new state.
                if (holder.expanded)
                {
                    collapse(holder.subItemLayout);
                    holder.plusIcon.setImageResource(R.drawable.open);
                   holder.expanded = false;
                }
                else
                {
                    expand(holder.subItemLayout);
                    holder.plusIcon.setImageResource(R.drawable.close);
                    holder.expanded = true;
                }
            }
        });
        // Cleared first, so a row whose item lacks a key, or has another status, shows no text
        // left from the item the recycled view showed earlier.
        holder.dateText.setText("");
        holder.mobileText.setText("");
        holder.amountText.setText("");
        holder.operatorText.setText("");
        holder.statusText.setText("");
        try
        {
            // Any missing key makes getString throw before the first setText.
            JSONObject object = items.get(position);
            // Twelve values are fetched, but only five reach the screen: date, mobile number,
            // amount, operator and status.
            String id = "" , date = "", time = "", uid = "", mobileNo = "", operator = "", amount = "", remarks = "", responseId = "", status = "", refundDate = "", refundTime = "";
            rows = new ArrayList<>();
            id = object.getString(AppConstants.idKey);
            date = object.getString(AppConstants.dateKey);
            time = object.getString(AppConstants.timeKey);
            uid = object.getString(AppConstants.userIdKey);
            mobileNo = object.getString(AppConstants.mobileNoKey);
            operator = object.getString(AppConstants.operatorKey);
            amount = object.getString(AppConstants.amountKey);
            remarks = object.getString(AppConstants.remarksKey);
            responseId = object.getString(AppConstants.responseIdKey);
            status = object.getString(AppConstants.statusKey);
            refundDate = object.getString(AppConstants.refundDateKey);
            refundTime = object.getString(AppConstants.refundTimeKey);

            holder.dateText.setText(date);
            holder.mobileText.setText(mobileNo);
            holder.amountText.setText(amount);
            holder.operatorText.setText(operator);
            // Status "0" shows Success, and "1" and "2" both show Failed. Any other value leaves
            // the status text empty.
            if (status != null && status.equals("0"))
            {
                holder.statusText.setText("Success");
            }
            else if (status != null && status.equals("1"))
            {
                holder.statusText.setText("Failed");
            }
            else if (status != null && status.equals("2"))
            {
                holder.statusText.setText("Failed");
            }

        }
        catch (JSONException ex)
        {
            // The error is only logged; the row keeps the empty texts set above and its header
            // still folds and unfolds.
            ex.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup i, int viewType) {

        return  createHolder(i,viewType);

    }
}
