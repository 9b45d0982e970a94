/*
 * Lists asset images or GIF names for the home tabs and hands the SMS tab off to CategoryActivity.
 * showTab is the one place that colors the tabs, builds the row maps and sets a new
 * HomeListAdapter, and it records the tab in both the static selectedTab and shownTab. openSms
 * changes only selectedTab, and onResume compares the two to relist the page when CategoryActivity
 * returns. The SMS database is copied from the assets until the first success in a process,
 * tracked by dataLoaded.
 */
package com.galvonia.chrtismasgifanim.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvonia.chrtismasgifanim.Activity.CategoryActivity;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.adapter.HomeListAdapter;
import com.galvonia.chrtismasgifanim.storage.SmsDatabaseHelper;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home page: tabs 1 and 4 list the images of one assets folder each and tab 3 the GIF
 * drawables; tab 2 copies the SMS database and opens its texts in CategoryActivity. MainActivity
 * resets selectedTab to 0 on every page switch, so the page opens on tab 1.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    public static int selectedTab = 0;
    /** True once the SMS database has been copied from the assets. */
    public static boolean dataLoaded = false;
    /** The position in the stored ad arrays that the other pages load their ads from. */
    public static int adUnit = 0;

    /**
     * Tab 1 lists IMAGE_FOLDER; every tab other than 1 and 3 lists TREE_FOLDER.
     */
    static final String IMAGE_FOLDER = "christmas";
    static final String TREE_FOLDER = "tree";
    /**
     * Tab 3 rows carry only these names under fileNameKey, with no pathKey, unlike the asset rows.
     */
    static final String[] GIF_NAMES = {"gif_snowman", "gif_bells", "gif_star"};

    private RecyclerView listView;
    private TextView emptyText;
    /**
     * Index i holds tab i + 1; showTab and selectedTab use tab numbers, not indexes.
     */
    private final TextView[] tabs = new TextView[4];
    /** The tab this page lists; selectedTab is 2 while CategoryActivity shows. */
    private int shownTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        listView = (RecyclerView) view.findViewById(R.id.recyclerview_home);
        emptyText = (TextView) view.findViewById(R.id.tv_response);
        int[] ids = {R.id.tvTab1, R.id.tvTab2, R.id.tvTab3, R.id.tvTab4};
        for (int i = 0; i < ids.length; i++) {
            tabs[i] = (TextView) view.findViewById(ids[i]);
            tabs[i].setOnClickListener(this);
        }
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // 0 means no tab chosen yet and falls back to tab 1; a tab chosen earlier is shown again
        // when the view is rebuilt.
        showTab(selectedTab == 0 ? 1 : selectedTab);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // CategoryActivity's list replaced HomeListAdapter's rows, so they are listed again.
        if (selectedTab != shownTab) {
            showTab(shownTab);
        }
    }

    @Override
    public void onClick(View view) {
        // Tab 2 never goes through showTab; the listed page stays as it was and CategoryActivity
        // opens over it.
        if (view == tabs[1]) {
            openSms();
            return;
        }
        // Example: a tap on tabs[3] calls showTab(4), which lists TREE_FOLDER.
        for (int i = 0; i < tabs.length; i++) {
            if (view == tabs[i]) {
                showTab(i + 1);
            }
        }
    }

    private void showTab(int tab) {
        // Both fields take the tab, so onResume finds them equal until openSms changes
        // selectedTab.
        selectedTab = shownTab = tab;
        for (int i = 0; i < tabs.length; i++) {
            // The chosen tab gets the primary background with white text, the others the reverse.
            tabs[i].setBackgroundColor(getResources().getColor(i + 1 == tab ? R.color.colorPrimary : R.color.white));
            tabs[i].setTextColor(getResources().getColor(i + 1 == tab ? R.color.white : R.color.colorPrimary));
        }
        ArrayList<HashMap<String, String>> items;
        if (tab == 3) {
            items = new ArrayList<>();
            for (String name : GIF_NAMES) {
                HashMap<String, String> map = new HashMap<>();
                map.put(AppConstants.fileNameKey, name);
                items.add(map);
            }
        } else {
            items = listAssets(tab == 1 ? IMAGE_FOLDER : TREE_FOLDER);
        }
        // An empty folder, or one whose listing failed, shows the empty text and hides the list;
        // the old adapter stays in place but unseen.
        boolean empty = items == null || items.isEmpty();
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (!empty) {
            listView.setAdapter(new HomeListAdapter(getActivity(), items));
        }
    }

    private ArrayList<HashMap<String, String>> listAssets(String folder) {
        ArrayList<HashMap<String, String>> items = new ArrayList<>();
        try {
            // Each row keeps the folder under pathKey beside the file name.
            for (String file : getActivity().getAssets().list(folder)) {
                HashMap<String, String> map = new HashMap<>();
                map.put(AppConstants.pathKey, folder);
                map.put(AppConstants.fileNameKey, file);
                items.add(map);
            }
        } catch (IOException e) {
            // The listing fails before any row is added, so an empty list goes back and showTab
            // shows the empty text.
            Log.e("HomeFragment", "cannot list " + folder + ": " + e);
        }
        return items;
    }

    private void openSms() {
        if (!dataLoaded) {
            SmsDatabaseHelper helper = new SmsDatabaseHelper(getActivity());
            try {
                // Opening it once creates the databases folder that the copy writes into.
                helper.getReadableDatabase().close();
                helper.copyDatabase();
                // Set only after a successful copy, so a failure is retried on the next tap;
                // CategoryActivity opens either way.
                dataLoaded = true;
            } catch (IOException e) {
                Log.e("HomeFragment", "cannot copy the SMS database: " + e);
            }
        }
        // Marking tab 2 while shownTab keeps the listed tab is what makes onResume relist on
        // return.
        selectedTab = 2;
        Intent intent = new Intent(getActivity(), CategoryActivity.class);
        intent.putExtra(AppConstants.nameKey, tabs[1].getText().toString());
        intent.putExtra(AppConstants.tabIdKey, "2");
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
}
