/*
 * Shows one page of a guideline sequence. The "index" argument picks the page within the picture
 * row of TrainingActivity's current option. Every page but the last shows a drawable looked up by
 * name. The last page instead shows two buttons that report "shock advised" or "no shock advised"
 * back through TrainingActivity.modifyOption.
 */
package com.talrizo.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evsatro.cpr.R;
import com.evsatro.cpr.TrainingActivity;

public class GuidelinesFragment extends Fragment {
    /**
     * ressource image's index
     */
    private int mResourceImageIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.guidelines_fragment, container, false);
        // The fragment must be created with an arguments Bundle, since getArguments() returns null
        // otherwise and this line throws. Without an "index" key the first page is shown.
        mResourceImageIndex = getArguments().getInt("index", 0);
        //if last image
        if (mResourceImageIndex == TrainingActivity.pictureId[TrainingActivity.optionChoosen].length - 1) {
            ImageButton btnShockAdvised = (ImageButton) rootView.findViewById(R.id.btnShockAdvised);
            ImageButton btnNoShockAdvised = (ImageButton) rootView.findViewById(R.id.btnNoShockAdvised);
            btnShockAdvised.setVisibility(View.VISIBLE);
            btnNoShockAdvised.setVisibility(View.VISIBLE);

            btnShockAdvised.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrainingActivity.modifyOption(TrainingActivity.OPTION_SHOCK_ADVISED);
                }
            });

            btnNoShockAdvised.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrainingActivity.modifyOption(TrainingActivity.OPTION_NO_SHOCK_ADVISED);
                }
            });
        } else {
            ImageView imgView = (ImageView) rootView.findViewById(R.id.ivPicture);
            imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The drawable is found by name, "guideline_" followed by the row entry, so a matching
            // drawable must exist. getIdentifier returns 0 when none does.
            int resID = getResources().getIdentifier("guideline_" + TrainingActivity.pictureId[TrainingActivity.optionChoosen][mResourceImageIndex],
                    "drawable", getActivity().getPackageName());
            imgView.setImageResource(resID);
        }
        return rootView;
    }

}
