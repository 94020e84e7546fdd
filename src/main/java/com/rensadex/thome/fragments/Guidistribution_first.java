/*
 * Builds the first guide page from its layout and wires its two controls. The bottom button does
 * not switch pages itself; it sends a message to the handler held by the running
 * GuideDistributionActivity, which decides what happens next. The back icon closes the hosting
 * activity.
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

/**
 * First guide page. Back closes the guide; the bottom button posts 1001 with obj 0 to the
 * GuideDistributionActivity handler.
 */
public class Guidistribution_first extends Fragment {
    ImageView backImageView;
    Button button;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.guidistribution_first,container,false);
        backImageView = (ImageView) view.findViewById(R.id.back_over);
        button = (Button) view.findViewById(R.id.layout_bottom_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reached through a static field, so GuideDistributionActivity must have set
                // guideDistributionActivity and its stateHandler before this click, or the call
                // throws a NullPointerException.
                Message message = GuideDistributionActivity.guideDistributionActivity.stateHandler.obtainMessage();
                message.what = 1001;
                // The int 0 is boxed to an Integer for obj.
                message.obj = 0;
                GuideDistributionActivity.guideDistributionActivity.stateHandler.sendMessage(message);
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }

    /**
     * Overridden without calling super, so nothing of this fragment is written into the saved
     * state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
