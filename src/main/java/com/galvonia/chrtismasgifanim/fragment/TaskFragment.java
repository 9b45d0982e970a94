/*
 * Wires four fixed labels to TaskViewFullDetailActivity, passing each label's position as the tab
 * id and its text as the name.
 */
package com.galvonia.chrtismasgifanim.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvonia.chrtismasgifanim.Activity.TaskViewFullDetailActivity;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

/**
 * The four task categories; a tap opens that task's counters.
 */
public class TaskFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task, container, false);
        int[] ids = {R.id.tvTask1, R.id.tvTask2, R.id.tvTask3, R.id.tvTask4};
        for (int i = 0; i < ids.length; i++) {
            // Both locals are final per iteration, so each listener keeps its own label and id;
            // for the third label tabId is "3".
            final TextView task = (TextView) view.findViewById(ids[i]);
            final String tabId = String.valueOf(i + 1);
            task.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TaskViewFullDetailActivity.class);
                    intent.putExtra(AppConstants.tabIdKey, tabId);
                    // The name is read at tap time, so it reflects the label's current text.
                    intent.putExtra(AppConstants.nameKey, task.getText().toString());
                    startActivity(intent);
                    // The transition is applied right after startActivity, so the slide replaces
                    // the default animation.
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            });
        }
        return view;
    }
}
