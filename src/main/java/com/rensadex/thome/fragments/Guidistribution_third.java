/*
 * Runs the third step of a guide: the back image posts what 1002 with obj 2 to the guide
 * activity's stateHandler. The bottom button leaves the guide by starting DistributionActivity
 * instead.
 */
package com.rensadex.thome.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.rensadex.thome.DistributionActivity;
import com.rensadex.thome.GuideDistributionActivity;
import com.rensadex.thome.R;

public class Guidistribution_third extends Fragment {
    ImageView backImageView;
    Button button;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout name is spelled guidistribution_thrid and must match the resource as written.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.guidistribution_thrid,container,false);
        backImageView = (ImageView) view.findViewById(R.id.back_over);
        button = (Button) view.findViewById(R.id.layout_bottom_button);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires GuideDistributionActivity.guideDistributionActivity to be set, or the
                // click throws a NullPointerException.
                Message message = GuideDistributionActivity.guideDistributionActivity.stateHandler.obtainMessage();
                message.what = 1002;
                // obj 2 separates this back press from the second screen's, which sends 1 with the
                // same what.
                message.obj = 2;
                GuideDistributionActivity.guideDistributionActivity.stateHandler.sendMessage(message);

            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom button opens DistributionActivity directly instead of posting to the
                // handler. Its result goes to whoever started the guide.
                startActivity(new Intent(getActivity(),DistributionActivity.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
