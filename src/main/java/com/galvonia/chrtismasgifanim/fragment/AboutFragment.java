/*
 * Builds the about screen from the fragment_about_us layout and fills three text views: the app
 * name from resources, the version name this app's own package reports to the package manager, and
 * a fixed rights line.
 */
package com.galvonia.chrtismasgifanim.fragment;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvonia.chrtismasgifanim.R;

@SuppressLint("ValidFragment")
public class AboutFragment extends android.support.v4.app.Fragment
{

	private TextView	nameText;
	private TextView	rightsText;
	private TextView	versionText;

	public AboutFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_about_us, container, false);
		nameText = (TextView) view.findViewById(R.id.txtName);
		nameText.setText(getString(R.string.app_name));
		versionText = (TextView) view.findViewById(R.id.txtVersion);
		try
		{
			// Flag 0 asks for no extra package details, since versionName is part of the basic
			// info. If the app's own package is not found, the catch shows a fixed version string
			// instead.
			PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			versionText.setText("Version " + packageInfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			versionText.setText("Version 1.0.0");
		}
		rightsText = (TextView) view.findViewById(R.id.txtRights);
		rightsText.setText("All rights reserved.");
		return view;
	}

}
