/*
 * Reads the stored referral code once when the view is built, shows it, and sends it with the
 * app's store link as a plain-text share through the system chooser.
 */
package com.galvonia.chrtismasgifanim.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galvonia.chrtismasgifanim.MainActivity;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

/**
 * Shows the user's referral code and shares the app's store link with it.
 */
@SuppressLint("ValidFragment")
public class ShareFragment extends Fragment {
    /**
     * The framework recreates fragments through the no-argument constructor; it leaves pageTitle
     * alone.
     */
    public ShareFragment() {
    }

    public ShareFragment(String title) {
        // Constructing the page sets MainActivity's static title as a side effect, before the
        // fragment is attached.
        MainActivity.pageTitle = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        final String code = AdHelper.getPreference(AppConstants.referralCodeKey, getActivity());
        ((TextView) view.findViewById(R.id.tvReferralCode)).setText(code);
        ((Button) view.findViewById(R.id.btnShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The store link is built from this app's package and passed as the first format
                // argument, the code as the second.
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text,
                        "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName(), code));
                startActivity(Intent.createChooser(share, getString(R.string.Share)));
            }
        });
        return view;
    }
}
