/*
 * Shows a chat conversation held on a server and lets the user post to it. onCreateView stores the
 * views in static fields and starts a HistoryLoadTask; the send button adds the typed text to the
 * visible list and runs SendMessageTask. HistoryLoadTask fetches the conversation in the
 * background, then on the main thread rebuilds the message list, layout manager and ChatAdapter. A
 * successful send clears the input and starts another load, and refreshReceiver starts one on
 * every broadcast. Because the task and receiver are static, they act on whichever views the
 * latest onCreateView stored.
 */
package com.galvonia.chrtismasgifanim.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvonia.chrtismasgifanim.MainActivity;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.adapter.ChatAdapter;
import com.galvonia.chrtismasgifanim.network.AuthJsonParser;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ChatFragment extends android.support.v4.app.Fragment
{
	public static JSONObject				response;
	private Timer							timer				= new Timer();
	/**
	 * Three states: true means the next history load shows the progress bar, the load then sets it
	 * to false so later reloads skip the spinner, and null marks the fragment as paused.
	 */
	public static Boolean					isResumed;
	public static Context					appContext;
	public static ProgressBar				progressBar;
	public static TextView					responseText;
	public static LinearLayoutManager		layoutManager;
	public static ChatAdapter				chatAdapter;
	public static RecyclerView				recyclerView;
	public static ArrayList<HashMap<String, String>>	messages;
	public static ImageView					sendButton;
	public static EditText					messageInput;
	private static final String				TAG					= ChatFragment.class.getSimpleName();
	/**
	 * False while the view is being built, and true again after onPause.
	 */
	public static boolean					isActive			= true;
	private LinearLayout					adContainer;
	String									status;
	final Handler							handler				= new Handler();
	/**
	 * Reloads history on any broadcast received.
	 */
	public static BroadcastReceiver			refreshReceiver		= new BroadcastReceiver()
																{

																	@Override
																	public void onReceive(Context context,
										Intent intent)
																	{
																		new HistoryLoadTask().execute(new String[0]);
																	}
																};

	public ChatFragment()
	{
	}

	/**
	 * Writes the title to the static MainActivity.pageTitle when the fragment is constructed
	 * rather than when it is shown; the no-argument constructor leaves it unchanged.
	 */
	public ChatFragment(String pageTitle)
	{
		MainActivity.pageTitle = pageTitle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_chatroom, container, false);
		isActive = false;
		isResumed = true;
		// appContext must be set before the network check and the first HistoryLoadTask, because
		// fetchHistory reads the token through it.
		appContext = getContext();
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_NotifiactionList);
		adContainer = (LinearLayout) view.findViewById(R.id.adViewLayout);
		status = AdHelper.getStoredSetting(getContext());
		progressBar = (ProgressBar) view.findViewById(R.id.prg_hisotry);
		responseText = (TextView) view.findViewById(R.id.tv_response);
		sendButton = (ImageView) view.findViewById(R.id.ivSend);
		messageInput = (EditText) view.findViewById(R.id.edt_chat);
		sendButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (AdHelper.isNetworkAvailable(appContext, true))
				{
					if (messageInput.getText().toString().trim().length() == 0)
					{
						Toast.makeText(getContext(), "Please type message", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Calendar c = Calendar.getInstance();
						// Gives day, full month name, year, 24-hour time and an AM/PM marker,
						// separated by colons.
						SimpleDateFormat df = new SimpleDateFormat("dd:MMMM:yyyy HH:mm:ss a");
						String formattedDate = df.format(c.getTime());
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(AppConstants.msgKey, messageInput.getText().toString());
						// Uses the same four keys as server entries so the adapter can show both;
						// a local entry gets an empty datetime.
						map.put(AppConstants.userTypeKey, "2");
						map.put(AppConstants.dateKey, formattedDate);
						map.put(AppConstants.datetimeKey, "");
						// Writes to ChatAdapter.messages, not this.messages. chatAdapter exists
						// only after a history load returned entries; without it the message
						// shows once the reload after a successful send has built the list.
						if (chatAdapter != null)
						{
							ChatAdapter.messages.add(map);
							chatAdapter.notifyDataSetChanged();
							recyclerView.scrollToPosition(ChatAdapter.messages.size());
						}
						// The background send reads messageInput again, so it posts whatever the
						// field holds when doInBackground runs; the field is cleared only after
						// the server reports success.
						new SendMessageTask().execute(new String[0]);
					}
				}
			}
		});
		// Created whether or not the network is available, so a later reload has a list to clear.
		messages = new ArrayList<HashMap<String, String>>();
		if (AdHelper.isNetworkAvailable(appContext, true))
		{
			new HistoryLoadTask().execute(new String[0]);
		}
		else
		{
			responseText.setText("Check Your Internet Connection!...");
		}
		return view;

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume()
	{
		super.onResume();
		isResumed = true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Null keeps a load started by refreshReceiver while paused from showing the progress bar;
		// onResume sets it back to true. The stored setting is read again here, and only the value
		// "1" calls onAdFlowFinished.
		isResumed = null;
		isActive = true;
		status = AdHelper.getStoredSetting(getContext());
		if (status != null && status.equals("1"))
		{
			AdHelper.onAdFlowFinished();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

	}

	/**
	 * Static so refreshReceiver can start it without a fragment instance, which means it reaches
	 * the views only through the static fields. It is a raw AsyncTask: execute(new String[0])
	 * passes the String[] itself as the varargs array, so the cast in doInBackground holds.
	 */
	static class HistoryLoadTask extends AsyncTask
	{
		AuthJsonParser apiClient = new AuthJsonParser();
		JSONObject	   response;

		@Override
		protected void onPreExecute()
		{
			// Runs on the main thread before the fetch, so the list is rebuilt from scratch on
			// every load and a failed load leaves it empty.
			messages.clear();
			// isResumed is null while the fragment is paused
			if (isResumed != null && isResumed.booleanValue())
			{
				progressBar.setVisibility(View.VISIBLE);
				isResumed = false;
			}
		}

		protected JSONObject fetchHistory(String... param)
		{
			try
			{
				HashMap<String, String> map = new HashMap<String, String>();
				// GET with an empty parameter map, authorised by the token stored in preferences.
				response = apiClient.request(AppConstants.baseUrl + AppConstants.getUserConversationPath, "GET", map,
                    AdHelper.getPreference(AppConstants.tokenKey, appContext));
				if (response != null)
				{
					Log.d("JSON result", response.toString());
					return response;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Null covers both an exception and a null reply; displayHistory treats both as "no
			// response".
			return null;
		}

		protected void displayHistory(JSONObject s)
		{
			// The progress bar is hidden first so it goes away even when the parsing below throws.
			progressBar.setVisibility(View.GONE);
			try
			{
				ChatFragment.response = s;
				if (ChatFragment.response != null)
				{
					if (ChatFragment.response.getString(AppConstants.flagKey).equals("true"))
					{
						String outerData = ChatFragment.response.getString(AppConstants.dataKey);
						if (outerData != null && !outerData.equals("[]"))
						{
							// The payload is nested: with {"flag":"true","data":{"data":[...]}},
							// the outer data value is read as text, parsed as an object, and its
							// own data value is parsed again as the array of messages.
							String innerJSON = new JSONObject(outerData).getString(AppConstants.dataKey);
							JSONArray chatItems = new JSONArray(innerJSON);
							for (int i = 0; i < chatItems.length(); i++)
							{
								JSONObject chatMessage = chatItems.getJSONObject(i);
								String msg = chatMessage.getString(AppConstants.msgKey);
								String userType = chatMessage.getString(AppConstants.userTypeKey);
								String date = chatMessage.getString(AppConstants.dateKey);
								String datetime;
								datetime = chatMessage.getString(AppConstants.datetimeKey);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put(AppConstants.msgKey, msg);
								map.put(AppConstants.userTypeKey, userType);
								map.put(AppConstants.dateKey, date);
								map.put(AppConstants.datetimeKey, datetime);
								messages.add(map);
							}
							recyclerView.setHasFixedSize(true);
							layoutManager = new LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false);
							layoutManager.setStackFromEnd(true);
							// Stacking from the end and scrolling to the last index keeps the
							// newest message at the bottom. A new layout manager and adapter are
							// created on every load.
							layoutManager.scrollToPosition(messages.size() - 1);
							recyclerView.setLayoutManager(layoutManager);
							chatAdapter = new ChatAdapter(appContext, messages);
							recyclerView.setAdapter(chatAdapter);
							recyclerView.setVisibility(View.VISIBLE);
							responseText.setVisibility(View.GONE);
						}
						else
						{
							recyclerView.setVisibility(View.GONE);
							responseText.setVisibility(View.VISIBLE);
							responseText.setText("No Chat Room History Found!...");
						}
					}
					else
					{
						responseText.setVisibility(View.VISIBLE);
						responseText.setText("No Chat Room History Found!...");
						Toast.makeText(appContext, ChatFragment.response.getString(AppConstants.messageKey), Toast.LENGTH_LONG)
								.show();
					}

					// Checked after the flag branches whatever the flag was, so code "5" overrides
					// the view they set with the blocked message and clears the adTypeKey
					// preference. A missing key throws JSONException, which is only logged.
					String code = ChatFragment.response.getString(AppConstants.codeKey);
					if (code != null && code.equals("5"))
					{
						AdHelper.savePreference(AppConstants.adTypeKey, null, appContext);
						recyclerView.setVisibility(View.GONE);
						responseText.setVisibility(View.VISIBLE);
						responseText.setText("You are Blocked Try after Sometimes");
						Toast.makeText(appContext, ChatFragment.response.getString(AppConstants.messageKey), Toast.LENGTH_LONG)
								.show();
					}
				}
				else
				{
					recyclerView.setVisibility(View.GONE);
					responseText.setVisibility(View.VISIBLE);
					responseText.setText("No Response from server or Something goes Wrong!");
				}
			}
			catch (JSONException e)
			{
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(Object[] objects)
		{
			return fetchHistory((String[]) objects);
		}

		@Override
		protected void onPostExecute(Object o)
		{
			displayHistory((JSONObject) o);
		}
	}

	/**
	 * An inner class, unlike HistoryLoadTask, so it can use getActivity and getContext of the
	 * fragment that started it.
	 */
	class SendMessageTask extends AsyncTask
	{
		AuthJsonParser apiClient = new AuthJsonParser();
		JSONObject	   response;

		@Override
		protected void onPreExecute()
		{

		}

		protected JSONObject sendMessage(String... param)
		{
			try
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(AppConstants.msgKey, messageInput.getText().toString());
				response = apiClient.request(AppConstants.baseUrl + AppConstants.replyUserPath, "POST", map,
						AdHelper.getPreference(AppConstants.tokenKey, getActivity()));
				if (response != null)
				{
					Log.d("JSON result", response.toString());
					return response;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		protected void handleSendResponse(JSONObject s)
		{
			try
			{
				ChatFragment.response = s;
				if (ChatFragment.response != null)
				{
					// Code "5" clears the adTypeKey preference, but unlike a load it shows
					// nothing. Only flag "true" clears the input and reloads, and the reload
					// rebuilds the list from the server, so the sent message then appears there.
					// Any other flag leaves the screen unchanged.
					String code = ChatFragment.response.getString(AppConstants.codeKey);
					if (code != null && code.equals("5"))
					{
						AdHelper.savePreference(AppConstants.adTypeKey, null, appContext);
					}
					if (ChatFragment.response.getString(AppConstants.flagKey).equals("true"))
					{
						messageInput.getText().clear();
						new HistoryLoadTask().execute(new String[0]);
					}
				}
				else
				{
					Toast.makeText(getContext(), "Message Delivered not Successfully try Again", Toast.LENGTH_SHORT).show();
				}
			}
			catch (JSONException e)
			{
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(Object[] objects)
		{
			return sendMessage((String[]) objects);
		}

		@Override
		protected void onPostExecute(Object o)
		{
			// The page may have gone while the message was sent; with no activity there is nothing to show.
			if (getActivity() == null)
			{
				return;
			}
			handleSendResponse((JSONObject) o);
		}
	}
}
