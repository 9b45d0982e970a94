/*
 * Lists the how-to-earn entries and turns each row into a link to HowtoEarnVideoView. The row
 * shows the raw messageKey value, and the same string is passed on as the urlKey extra, so the
 * player gets exactly what is displayed.
 */
package com.galvonia.chrtismasgifanim.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvonia.chrtismasgifanim.Activity.HowtoEarnVideoView;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The how-to-earn videos. Each row's message is the video's link; a tap plays it.
 */
public class HowToEarnAdapter extends RecyclerView.Adapter<HowToEarnAdapter.VideoViewHolder> {
    private final Context context;
    private final ArrayList<HashMap<String, String>> items;

    public HowToEarnAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.howtoearn_list_data, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // Final so the click listener can capture this row's value; the listener is set again on
        // every bind, replacing the one left on a recycled holder.
        final String url = items.get(position).get(AppConstants.messageKey);
        holder.messageText.setText(url);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HowtoEarnVideoView.class);
                intent.putExtra(AppConstants.urlKey, url);
                // The activity is started from the context given to the constructor.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Only the message text is held; the click listener goes on itemView.
         */
        final TextView messageText;

        VideoViewHolder(View view) {
            super(view);
            messageText = (TextView) view.findViewById(R.id.tv_message);
        }
    }
}
