package com.galvonia.chrtismasgifanim.adapter;

import android.view.View;

/**
 * The colorIndex flag is passed along with the clicked view and its position.
 */
public interface ItemClickListener {
    /**
     * Callback for item click events.
     *
     * @param v        Clicked view.
     * @param pos      Clicked position.
     */
    void onItemClick(View v, int pos, boolean colorIndex);
}
