/*
 * Binds chat rows from the static messages list, each row a map of user type, text and date. Every
 * row holds both a mine and an admin layout, and binding shows one and hides the other by the user
 * type.
 */
package com.galvonia.chrtismasgifanim.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The chat with the admin. The user's own messages (user type "2") stand apart from the admin's.
 * messages is static: ChatFragment adds a sent message to it before the server answers.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {
    public static ArrayList<HashMap<String, String>> messages;
    private final Context context;

    public ChatAdapter(Context context, ArrayList<HashMap<String, String>> messages) {
        this.context = context;
        // Assigning the static field means the list of the most recently created adapter is the
        // one every instance reads.
        ChatAdapter.messages = messages;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_list_data, parent, false));
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        HashMap<String, String> message = messages.get(position);
        // Only the exact string "2" counts as the user's own; a missing or other user type shows
        // the admin layout.
        boolean mine = "2".equals(message.get(AppConstants.userTypeKey));
        // Both layouts are set on every bind because holders are recycled; a row last used for the
        // other side would otherwise keep that layout visible.
        holder.mineLayout.setVisibility(mine ? View.VISIBLE : View.GONE);
        holder.adminLayout.setVisibility(mine ? View.GONE : View.VISIBLE);
        (mine ? holder.mineText : holder.adminText).setText(message.get(AppConstants.msgKey));
        (mine ? holder.mineDate : holder.adminDate).setText(message.get(AppConstants.dateKey));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class ChatViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both sides' views are looked up once per holder, so binding only toggles and fills them.
         */
        final LinearLayout mineLayout, adminLayout;
        final TextView mineText, mineDate, adminText, adminDate;

        ChatViewHolder(View view) {
            super(view);
            mineLayout = (LinearLayout) view.findViewById(R.id.llMine);
            adminLayout = (LinearLayout) view.findViewById(R.id.llAdmin);
            mineText = (TextView) view.findViewById(R.id.tvMineMsg);
            mineDate = (TextView) view.findViewById(R.id.tvMineDate);
            adminText = (TextView) view.findViewById(R.id.tvAdminMsg);
            adminDate = (TextView) view.findViewById(R.id.tvAdminDate);
        }
    }
}
