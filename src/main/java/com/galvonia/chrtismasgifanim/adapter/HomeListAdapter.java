/*
 * Fills rows with greeting content whose kind depends on the static HomeFragment.selectedTab: tabs
 * 1 and 4 load an image from the app's assets, tab 2 shows a text, and tab 3 shows a GIF drawable
 * looked up by name. Each item is a map of string values under AppConstants keys. bindHolder shows
 * the layout that fits the tab and fills it, and the click listener it sets works out the tapped
 * value again and passes it, with a name, to FullPageViewActivity. The tab is read both when
 * binding and when tapping, so a tab change without a rebind makes a tap read the new tab's keys
 * from the old rows.
 */
package com.galvonia.chrtismasgifanim.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonia.chrtismasgifanim.Activity.FullPageViewActivity;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.fragment.HomeFragment;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

public class HomeListAdapter extends RecyclerView.Adapter {
    int position = 0;
    Bitmap bitmap = null;
    /**
     * The value sent to the full page view. It is shared by all rows and written on every bind, so
     * it holds the tapped row's value only because the click handler sets it again just before
     * use.
     */
    String selected = "";
    ArrayList<Integer> iconIds;
    /**
     * The asset stream of the most recent image load, closed after decoding.
     */
    InputStream stream = null;
    /**
     * Static, so every instance shares it; it holds the last image decoded by any bind and is set
     * to null before each image load.
     */
    public static  Drawable currentDrawable;
    String imagePath = "", selectedName = "";
    Activity activity;
    /**
     * Static, so each new adapter replaces the list seen through every instance and through the
     * class itself.
     */
    public static ArrayList<HashMap<String, String>> items ;

    public HomeListAdapter(Activity activity, ArrayList<HashMap<String, String>> items) {
        this.activity = activity;
        this.items = items;
        this.iconIds = iconIds;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class HomeViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout imageLayout, gifLayout, smsLayout, mainLayout;
        public TextView titleText;
        public ImageView imageView;
        public GifImageView gifView;

        public HomeViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tvTitle);
            mainLayout = (LinearLayout) view.findViewById(R.id.llMainLin);
            smsLayout = (LinearLayout) view.findViewById(R.id.llSms);
            imageLayout = (LinearLayout) view.findViewById(R.id.llImage);
            gifLayout= (LinearLayout) view.findViewById(R.id.llGif);
            imageView = (ImageView) view.findViewById(R.id.ivImage);
            gifView = (GifImageView) view.findViewById(R.id.ivGifImage);

        }
    }

    public HomeViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_data, parent, false);
        HomeViewHolder holder = new HomeViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HomeViewHolder) holder, position);
    }



    public void bindHolder(HomeViewHolder holder, final int position) {

        // Tab values other than 1 to 4 change no visibility and fill nothing, so the row keeps
        // what the recycled view showed.
        if (HomeFragment.selectedTab == 1) {
            currentDrawable = null;
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.gifLayout.setVisibility(View.GONE);
            holder.smsLayout.setVisibility(View.GONE);

            try {
               // The asset path is the folder and file name joined by a slash; path cards and file
               // tree.jpg give cards/tree.jpg.
               imagePath = items.get(position).get(AppConstants.pathKey) + "/" + items.get(position).get(AppConstants.fileNameKey);
               selected = imagePath;
               // If opening or reading the asset throws, the catch logs it and the image view
               // keeps its earlier drawable.
               stream = activity.getApplicationContext().getAssets().open(imagePath);
               currentDrawable = Drawable.createFromStream(stream, null);
               holder.imageView.setImageDrawable(currentDrawable);
               stream.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (HomeFragment.selectedTab == 2) {
            holder.imageLayout.setVisibility(View.GONE);
            holder.gifLayout.setVisibility(View.GONE);
            holder.smsLayout.setVisibility(View.VISIBLE);
            holder.titleText.setText(items.get(position).get(AppConstants.shayriKey));
            selected = items.get(position).get(AppConstants.shayriKey);
        }
        else if (HomeFragment.selectedTab == 3)
        {
            holder.imageLayout.setVisibility(View.GONE);
            holder.gifLayout.setVisibility(View.VISIBLE);
            holder.smsLayout.setVisibility(View.GONE);
            String imageName = items.get(position).get(AppConstants.fileNameKey);
            selected = imageName;
            // getIdentifier returns 0 when the package has no drawable of that name; the GIF view
            // then keeps whatever it showed before.
            int id = activity.getResources().getIdentifier(imageName, "drawable", activity.getPackageName());
            if (id != 0) {
                holder.gifView.setImageResource(id);
            }
        } else if (HomeFragment.selectedTab == 4)  {
            // Same loading as tab 1, reading the same path and file name keys.
            currentDrawable = null;
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.gifLayout.setVisibility(View.GONE);
            holder.smsLayout.setVisibility(View.GONE);
            try {
               imagePath = items.get(position).get(AppConstants.pathKey) + "/" + items.get(position).get(AppConstants.fileNameKey);
               selected = imagePath;
               stream = activity.getApplicationContext().getAssets().open(imagePath);
               currentDrawable = Drawable.createFromStream(stream, null);
               holder.imageView.setImageDrawable(currentDrawable);
               stream.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A new listener is set on each bind; the position is captured as final, so a tap reads
        // the item at the position this row had when it was bound.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // selected and selectedName are worked out again here, because the fields hold
                // whatever the last bind wrote, which may belong to another row.
                if (HomeFragment.selectedTab == 1)
                {
                    imagePath = items.get(position).get(AppConstants.pathKey) + "/" + items.get(position).get(AppConstants.fileNameKey);
                    selected = imagePath;
                    selectedName = items.get(position).get(AppConstants.fileNameKey);
                }else  if (HomeFragment.selectedTab == 2) {
                    // For the text tab, the text itself serves as both the value and the name.
                    selected = items.get(position).get(AppConstants.shayriKey);
                    selectedName = items.get(position).get(AppConstants.shayriKey);
                }
                else  if (HomeFragment.selectedTab == 3) {

                    String imageName = items.get(position).get(AppConstants.fileNameKey);
                    selected = imageName;
                    selectedName = items.get(position).get(AppConstants.fileNameKey);
                }
                else  if (HomeFragment.selectedTab == 4) {
                    imagePath = items.get(position).get(AppConstants.pathKey) + "/" + items.get(position).get(AppConstants.fileNameKey);
                    selected = imagePath;
                    selectedName = items.get(position).get(AppConstants.fileNameKey);
                }

                // The activity gets the value under fileNameKey and the display name under
                // nameKey; for image tabs the value is the asset path, for tab 3 the drawable
                // name.
                Intent intent = new Intent(activity, FullPageViewActivity.class);
                intent.putExtra(AppConstants.fileNameKey, selected);
                intent.putExtra(AppConstants.nameKey, selectedName);
                activity.startActivity(intent);
                // Called right after startActivity so the slide animations apply to this
                // transition.
                activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup i, int viewType) {

        return inflateHolder(i, viewType);
    }


}
