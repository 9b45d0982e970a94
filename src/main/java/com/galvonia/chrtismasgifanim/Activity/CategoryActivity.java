/*
 * Shows a vertical list of entries read from the local database for the tab currently selected in
 * HomeFragment, with a banner and an interstitial ad loaded into the page. onCreate titles the
 * action bar from the intent's name extra. It then loads ads through AdManager or AdHelper,
 * depending on the stored ad setting, and fills the RecyclerView through
 * SmsDatabaseHelper.getSmsList. The back button and the action-bar up arrow both close the screen
 * with the same slide animation.
 */
package com.galvonia.chrtismasgifanim.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.adapter.HomeListAdapter;
import com.galvonia.chrtismasgifanim.fragment.HomeFragment;
import com.galvonia.chrtismasgifanim.storage.SmsDatabaseHelper;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AdManager;
import com.galvonia.chrtismasgifanim.utils.AppConstants;
import com.galvonia.chrtismasgifanim.utils.Prefs;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryActivity extends AppCompatActivity {

    /**
     * Static, so one list is shared by every instance; each onCreate replaces it with a fresh
     * query result, and the adapter displays this same object.
     */
    public static ArrayList<HashMap<String, String>> holidayList;
    RecyclerView holidayRecycler;
    HomeListAdapter adapter;
    private String categoryExtra;
    private LinearLayoutManager layoutManager;
    private String categoryTitle;
    private android.support.v7.app.ActionBar actionBar;
    private LinearLayout adLayout;
    private SmsDatabaseHelper database;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        database = new SmsDatabaseHelper(getApplicationContext());

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        categoryTitle = getIntent().getStringExtra(AppConstants.nameKey);
        categoryExtra = getIntent().getStringExtra(AppConstants.tabIdKey);

        actionBar.setTitle(categoryTitle);


        holidayRecycler = (RecyclerView) findViewById(R.id.recyclerview_holidayList);
        adLayout = (LinearLayout) findViewById(R.id.adViewLayout);

        // A stored value of "0" selects AdManager and "1" selects AdHelper; null or any other
        // value loads no ads. Both paths also require Prefs.getKey1() to be non-null.
        String adType = AdHelper.getStoredSetting(this);
        // The two branches differ only in the first argument passed to the ad loaders: 0 when
        // HomeFragment.dataLoaded is true, 1 when it is false. Both pass HomeFragment.selectedTab.
        if (HomeFragment.dataLoaded) {
            if (adType != null && adType.equals("0")) {
                if (Prefs.getKey1() != null) {
                    AdManager.loadInterstitialAd(0, HomeFragment.selectedTab, getApplicationContext());
                    AdManager.loadBannerAd(0, HomeFragment.selectedTab, adLayout, getApplicationContext());
                }
            } else if (adType != null && adType.equals("1")) {
                if (Prefs.getKey1() != null) {
                    AdHelper.loadInterstitial(0, HomeFragment.selectedTab, getApplicationContext());
                    AdHelper.loadBanner(0, HomeFragment.selectedTab, adLayout, getApplicationContext());
                }
            }

        } else {
            if (adType != null && adType.equals("0")) {
                if (Prefs.getKey1() != null) {
                    AdManager.loadInterstitialAd(1, HomeFragment.selectedTab, getApplicationContext());
                    AdManager.loadBannerAd(1, HomeFragment.selectedTab, adLayout, getApplicationContext());
                }
            } else if (adType != null && adType.equals("1")) {
                if (Prefs.getKey1() != null) {
                    AdHelper.loadInterstitial(1, HomeFragment.selectedTab, getApplicationContext());
                    AdHelper.loadBanner(1, HomeFragment.selectedTab, adLayout, getApplicationContext());
                }
            }
        }


        try {
            // The query key is the static HomeFragment.selectedTab, not an intent extra. A null
            // result leaves the RecyclerView without a layout manager or adapter, and any
            // exception is swallowed, so the screen stays empty.
            holidayList = database.getSmsList(HomeFragment.selectedTab);
            if (holidayList != null) {

                holidayRecycler.setHasFixedSize(true);
                layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                holidayRecycler.setLayoutManager(layoutManager);
                adapter = new HomeListAdapter(CategoryActivity.this, holidayList);

                holidayRecycler.setAdapter(adapter);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow closes the screen just as back does, with the same slide
            // animation.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
