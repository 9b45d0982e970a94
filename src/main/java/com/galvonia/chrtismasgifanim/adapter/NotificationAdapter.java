/*
 * Shows notification rows in a RecyclerView, each row a map of strings read by AppConstants keys,
 * and picks which of three cards (text, image, video) is visible from
 * NotificationFragment.selectedTab rather than from the row alone. Image rows load a picture from
 * the base URL plus the message through Picasso. Video rows build a YouTube thumbnail URL from the
 * message. Tapping the image compresses the shown bitmap to PNG bytes and opens FullViewIMage with
 * them, and tapping the thumbnail opens the message as a link. The list is held in a static field,
 * so every instance reads the data of the most recently constructed adapter.
 */
package com.galvonia.chrtismasgifanim.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.galvonia.chrtismasgifanim.Activity.FullViewIMage;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.fragment.NotificationFragment;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class NotificationAdapter extends RecyclerView.Adapter {
    /**
     * Static, so each constructor call replaces the list that every instance binds and counts
     * from.
     */
    public static ArrayList<HashMap<String, String>> items;
    Activity activity;
    ArrayList<Integer> positions;
    int lastPosition = 0;


    /**
     * The activity is used for Picasso, resources, starting activities and transition animations.
     */
    public NotificationAdapter(Activity context, ArrayList<HashMap<String, String>> data) {
        this.activity = context;
        this.items = data;
        this.positions = positions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Inflated with attachToRoot false because RecyclerView attaches the row view itself.
     */
    public NotificationViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_data, parent, false);
        NotificationViewHolder v = new NotificationViewHolder(view);
        return v;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
        bindNotification((NotificationViewHolder) holder, pos);
    }

    /**
     * The message value does triple duty: the image path, the video link and the description text.
     * Type and message are looked up again from the same map below, so a row without a type key
     * fails at the first equalsIgnoreCase.
     */
    public void bindNotification(final NotificationViewHolder holder, final int postion) {

        final String type = items.get(postion).get(AppConstants.typeKey);
        final String message = items.get(postion).get(AppConstants.messageKey);

        // On tab 1 the cards change only for "text" rows; any other type leaves the card
        // visibility the holder already had.
        if (NotificationFragment.selectedTab == 1) {
            if (type.equalsIgnoreCase("text")) {
                holder.textCard.setVisibility(View.VISIBLE);
                holder.imageCard.setVisibility(View.GONE);
                holder.videoCard.setVisibility(View.GONE);
            }

        } else if (NotificationFragment.selectedTab == 2) {

            // On tab 2 the image card is shown for every row, but a picture is loaded only when
            // the type is "image".
            holder.textCard.setVisibility(View.GONE);
            holder.imageCard.setVisibility(View.VISIBLE);
            holder.videoCard.setVisibility(View.GONE);

            if (type.equalsIgnoreCase("image")) {
                // Only spaces are encoded: a message "my pic.png" becomes baseUrl +
                // "my%20pic.png".
                String finalurl = AppConstants.baseUrl + message;
                String url = finalurl.replace(" ", "%20");

                // The placeholder shows while loading; both callbacks hide the progress bar, so it
                // disappears whether or not the load succeeds.
                Picasso.with(activity).load(url)
                        .placeholder(R.drawable.niimagefound)
                        .into(holder.noticeImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.imageProgress.setVisibility(View.GONE);
                                holder.noticeImage.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onError() {
                                // On failure the placeholder is set again explicitly so the image
                                // view is not left empty.
                                holder.imageProgress.setVisibility(View.GONE);
                                holder.noticeImage.setVisibility(View.VISIBLE);
                                holder.noticeImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.niimagefound));

                            }
                        });
            }
        }else if(NotificationFragment.selectedTab==3){

            // On tab 3 the video card is shown for every row, but a thumbnail is loaded only for
            // "video" rows.
            holder.textCard.setVisibility(View.GONE);
            holder.imageCard.setVisibility(View.GONE);
            holder.videoCard.setVisibility(View.VISIBLE);

            if (type.equalsIgnoreCase("video")) {
                // the video id is taken from the part after the last '='
                String[] messagebox = message.split("=");
                String thum = "http://img.youtube.com/vi/"+messagebox[messagebox.length -1]+"/mqdefault.jpg";
                Picasso.with(activity).load(thum)
                        .placeholder(R.drawable.niimagefound)
                        .into(holder.videoThumbnail, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.videoProgress.setVisibility(View.GONE);
                                holder.videoThumbnail.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                holder.videoProgress.setVisibility(View.GONE);
                                holder.videoThumbnail.setVisibility(View.VISIBLE);
                                holder.videoThumbnail.setImageDrawable(activity.getResources().getDrawable(R.drawable.niimagefound));

                            }
                        });
            }
        }



        // Set on every bind, whatever the tab, so the listener always reads the holder's current
        // drawable.
        holder.noticeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads whatever is showing, placeholder or loaded picture; the cast needs the
                // drawable to be a BitmapDrawable.
                Bitmap bmp = ((BitmapDrawable) holder.noticeImage.getDrawable()).getBitmap();
                if (bmp != null) {
                    //Write file
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

                    //Pop intent
                    byte[] byteArray = stream.toByteArray();
                    Intent in1 = new Intent(activity, FullViewIMage.class);
                    // The whole image travels inside the intent as bytes under the extra key
                    // "image".
                    in1.putExtra("image", byteArray);
                    activity.startActivity(in1);
                    // Called right after startActivity so the slide animations apply to this
                    // transition.
                    activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            }
        });




        holder.videoThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ACTION_VIEW on the raw message lets any installed app that handles that link
                    // open it.
                    Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(message));
                    activity.startActivity(appIntent);
                } catch (ActivityNotFoundException ex) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(message));
                    // The chooser says when no app can open the link, instead of throwing again.
                    activity.startActivity(Intent.createChooser(webIntent, null));
                }
            }
        });


        // These texts are set for every tab; for image and video rows the description shows the
        // raw path or link.
        holder.dayText.setText(items.get(postion).get(AppConstants.dayKey));
        holder.monthText.setText(items.get(postion).get(AppConstants.monthKey));
        holder.titleText.setText(items.get(postion).get(AppConstants.titleKey));
        holder.descriptionText.setText(items.get(postion).get(AppConstants.messageKey));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each child view once per inflated row so binding does not search the layout again.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {

        public TextView monthText;
        public TextView dayText;
        public TextView titleText;
        public TextView descriptionText;
        public CardView imageCard;
        public CardView videoCard;
        public CardView textCard;
        ImageView noticeImage;
        ProgressBar imageProgress;
        ImageView videoThumbnail;
        ProgressBar videoProgress;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            monthText = (TextView) itemView.findViewById(R.id.tv_month);
            dayText = (TextView) itemView.findViewById(R.id.tv_day);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            descriptionText = (TextView) itemView.findViewById(R.id.tv_description);
            textCard = (CardView) itemView.findViewById(R.id.LLTextView);
            imageCard = (CardView) itemView.findViewById(R.id.LLimageView);
            videoCard = (CardView) itemView.findViewById(R.id.LLVideoView);
            noticeImage = (ImageView) itemView.findViewById(R.id.ivNoti);
            imageProgress = (ProgressBar) itemView.findViewById(R.id.prg);
            videoThumbnail = (ImageView) itemView.findViewById(R.id.ivNotiVideo);
            videoProgress = (ProgressBar) itemView.findViewById(R.id.prgVideo);
        }
    }

}
