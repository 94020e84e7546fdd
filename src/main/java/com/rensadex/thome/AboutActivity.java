/*
 * Shows the about screen with the text "版本 " followed by the value from Updateutil.getVersionCode;
 * the back view closes it.
 */
package com.rensadex.thome;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rensadex.thome.Utils.Updateutil;

/**
 * 关于: 应用图标和当前版本号
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android requires window features to be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        HomeActivity.setWindowStatus(getWindow());
        TextView version = (TextView) findViewById(R.id.about_version);
        version.setText("版本 " + Updateutil.getVersionCode(AboutActivity.this));
        findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
    }
}
