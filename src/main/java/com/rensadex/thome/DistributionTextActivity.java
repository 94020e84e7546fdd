/*
 * Shows a static help layout; only the back area reacts, and clicking it finishes the activity.
 */
package com.rensadex.thome;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Help screen opened from the Wi-Fi pairing screen's help text. The back area only closes it.
 */
public class DistributionTextActivity extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution_text);
        HomeActivity.setWindowStatus(this.getWindow());
        backLayout = (RelativeLayout) findViewById(R.id.imageview_back_text);
        backLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Views other than the back area fall through the switch and do nothing.
        switch (view.getId()) {
            case R.id.imageview_back_text:
                finish();
                break;
        }
    }
}
