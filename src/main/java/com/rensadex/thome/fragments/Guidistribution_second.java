/*
 * Runs the second step of a guide: the bottom button and the back image each post one message to
 * the guide activity's stateHandler and leave the step change to it. The button sends what 1001
 * and the back image sends what 1002, both with obj 1.
 */
package com.rensadex.thome.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.rensadex.thome.GuideDistributionActivity;
import com.rensadex.thome.R;

public class Guidistribution_second extends Fragment {
    ImageView backImageView;
    Button button;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the activity's inflater instead of the one passed in, and attaches to
        // nothing, so the fragment manager adds the view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.guidistribution_second,container,false);
        backImageView = (ImageView) view.findViewById(R.id.back_over);
        button = (Button) view.findViewById(R.id.layout_bottom_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires GuideDistributionActivity.guideDistributionActivity to be set;
                // obtainMessage binds the message to that handler.
                Message message = GuideDistributionActivity.guideDistributionActivity.stateHandler.obtainMessage();
                message.what = 1001;
                // The 1 is boxed as an Integer; the third screen sends 2 with the same back code
                // 1002.
                message.obj = 1;
                GuideDistributionActivity.guideDistributionActivity.stateHandler.sendMessage(message);
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = GuideDistributionActivity.guideDistributionActivity.stateHandler.obtainMessage();
                message.what = 1002;
                // Same obj as the button, so the handler tells the two apart only by what.
                message.obj = 1;
                GuideDistributionActivity.guideDistributionActivity.stateHandler.sendMessage(message);
            }
        });
        return view;
    }

    @Override
    public void onStart() {

        // Adds nothing beyond the default start.
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
