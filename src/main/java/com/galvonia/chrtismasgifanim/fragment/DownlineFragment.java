/*
 * Shows a list of strings that is handed in through setItems, in a RecyclerView backed by
 * DownlineAdapter2, with an empty-state text when the list has no entries, and pops the fragment
 * back stack on the back key. setItems must be called with a non-null list before the view is
 * created, because onCreateView calls items.size().
 */
package com.galvonia.chrtismasgifanim.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvonia.chrtismasgifanim.MainActivity;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.adapter.DownlineAdapter2;

import java.util.ArrayList;

public class DownlineFragment extends android.support.v4.app.Fragment
{
	private RecyclerView.LayoutManager	layoutManager;
	private DownlineAdapter2	adapter;
	private RecyclerView	recyclerView;
	private TextView		responseText;
	/**
	 * Set in onAttach with a cast, so attaching this fragment to any activity other than
	 * MainActivity throws ClassCastException.
	 */
	private MainActivity	activity;
	private ArrayList<String>	items;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_downline, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		responseText = (TextView) view.findViewById(R.id.tv_response);

		recyclerView.setHasFixedSize(true);
		// activity is set only in onAttach(Activity). If that has not run yet, the layout manager and
		// adapter get null here.
		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);//attach layout to recycler view
		adapter = new DownlineAdapter2(activity, items);
		recyclerView.setAdapter(adapter);

		// The root view must be focusable and hold focus, or the key listener below never receives
		// the back key.
		view.setFocusableInTouchMode(true);
		view.requestFocus();

		view.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{

				// Acts only on the release of back. With entries on the back stack it pops one and
				// consumes the event; otherwise it returns false so the activity handles back as
				// usual.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
				{
					Log.d("Back Fragment==>", "" + activity.getSupportFragmentManager().getBackStackEntryCount());
					if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0)
					{
						activity.getSupportFragmentManager().popBackStack();
						return true;
					}
				}
				return false;
			}
		});

		if (items.size() == 0)
		{
			responseText.setVisibility(View.VISIBLE);
		}
		else
		{
			responseText.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
	}

	public void setItems(ArrayList<String> items)
	{
		// Keeps the caller's list itself. Changes made after the view exists do not update the
		// empty-state text until the view is created again.
		this.items = items;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
	}
}
