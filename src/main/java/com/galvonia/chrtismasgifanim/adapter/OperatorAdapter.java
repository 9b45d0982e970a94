/*
 * Shows a row of operator icons and keeps one highlighted as the current choice. A tap or long tap
 * reaches the holder, which passes it on to the ItemClickListener set in bindHolder. That listener
 * stores the tapped name in the static selectedOperator, records its index and rebinds every row,
 * so only the matching row gets the circle background. names and icons are read at the same
 * position, so icons needs at least as many entries as names, which sets the row count.
 */
package com.galvonia.chrtismasgifanim.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvonia.chrtismasgifanim.R;

import java.util.ArrayList;

public class OperatorAdapter extends RecyclerView.Adapter {
  Context context;
  ArrayList<String> names;
  ArrayList<Integer> icons;
  /**
   * Starts at 0, so the first icon is drawn highlighted before any tap, while selectedOperator
   * stays null until one.
   */
  int selectedIndex = 0;
  /**
   * Static, so the last choice is shared by every instance and can be read without the adapter.
   */
  public  static  String selectedOperator;

  public OperatorAdapter(Context context, ArrayList<String> names, ArrayList<Integer> iconIds) {
    this.context = context;
    this.names = names;
    icons = iconIds;
  }
  @Override
  public int getItemCount() {
    return names.size();
  }
  public static class OperatorViewHolder extends RecyclerView.ViewHolder
          implements  View.OnClickListener, View.OnLongClickListener{
    public ImageView thumbnail;
    public RelativeLayout topLayout;
    public OperatorViewHolder(View view) {
      super(view);

      thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
      topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);

      view.setOnClickListener(this);
      view.setOnLongClickListener(this);
    }

    /**
     * Replaced on each bind with a listener that updates the selection.
     */
    private ItemClickListener listener;
    public void setItemClickListener(ItemClickListener listener) {
      this.listener = listener;
    }

    @Override
    public void onClick(View v) {
      // getAdapterPosition gives the row's current position, and the listener uses it instead of
      // the position from binding.
      listener.onItemClick(v, getAdapterPosition(), false);

    }

    @Override
    public boolean onLongClick(View v) {
      listener.onItemClick(v, getAdapterPosition(), true);
      // Returning true consumes the long press, so a plain click does not also fire.
      return true;
    }
  }

  public OperatorViewHolder inflateHolder(ViewGroup parent, int viewType)
  {
    View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.operator_list_item,parent,false);
    OperatorViewHolder holder = new OperatorViewHolder (v);
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindHolder((OperatorViewHolder)holder, position);
  }
  public void bindHolder( final OperatorViewHolder holder, final int position)
  {
    holder.thumbnail.setImageResource(icons.get(position));

    holder.setItemClickListener(new ItemClickListener() {
      @Override
      public void onItemClick(View view, int position, boolean isLongClick) {
        selectedOperator = names.get(position) ;
        selectedIndex = position;
        // Rebinds all rows so the old selection loses its circle and the new one gains it.
        notifyDataSetChanged();
        if (!isLongClick)
        {
          String name = names.get(position);
        }
      }
    });
    // Both branches set a background, so a recycled view never keeps the circle it drew for
    // another row.
    if (selectedIndex == position)
    {
      holder.thumbnail.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_shape));
    }
    else
    {
      holder.thumbnail.setBackgroundColor(context.getResources().getColor(R.color.white));
    }

  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup i, int viewType) {

    return  inflateHolder(i,viewType);

  }
}
