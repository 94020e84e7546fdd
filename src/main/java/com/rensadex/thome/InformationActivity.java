/*
 * Profile screen: it reads name, address, phone, login type and avatar from the "thome"
 * preferences each time it resumes, so changes saved elsewhere appear on return. Clicking the name
 * or address row stores which field to edit under update_type and opens UpdateActivity; back
 * finishes.
 */
package com.rensadex.thome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rensadex.thome.Utils.RoundImagView;
import com.rensadex.thome.application.MyApplication;

import java.io.File;

/**
 * 个人信息: 头像、昵称、地址、手机号、登录方式; 点昵称或地址写入 update_type 后进入修改页
 */
public class InformationActivity extends Activity implements View.OnClickListener {

    private SharedPreferences preferences;
    private RoundImagView informationIcon;
    private TextView nameText, addressText, phoneText, typeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_information);
        HomeActivity.setWindowStatus(getWindow());
        initView();
    }

    void initView() {
        // The same "thome" preferences file that HintActivity reads the token from.
        preferences = MyApplication.ApplicationContext.getSharedPreferences("thome", Context.MODE_APPEND);
        informationIcon = (RoundImagView) findViewById(R.id.information_icon);
        nameText = (TextView) findViewById(R.id.information_name);
        addressText = (TextView) findViewById(R.id.information_address);
        phoneText = (TextView) findViewById(R.id.information_phone);
        typeText = (TextView) findViewById(R.id.information_login_type);
        findViewById(R.id.information_back).setOnClickListener(this);
        findViewById(R.id.information_name_row).setOnClickListener(this);
        findViewById(R.id.information_address_row).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 修改页返回后重新读取
        nameText.setText(preferences.getString("user_name", ""));
        addressText.setText(preferences.getString("address", ""));
        phoneText.setText(preferences.getString("phone", ""));
        typeText.setText(preferences.getString("login_type", ""));
        // An unset path becomes an empty file name, which does not exist, so the default logo is
        // shown.
        File file = new File(preferences.getString("icon_path", ""));
        // The saved image is used only when isUpdated is true and the file is still present.
        if (preferences.getBoolean("isUpdated", false) && file.exists()) {
            informationIcon.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        } else {
            informationIcon.setImageResource(R.mipmap.new_logo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.information_back:
                InformationActivity.this.finish();
                break;
            case R.id.information_name_row:
                // commit writes synchronously, so update_type is stored before UpdateActivity
                // starts.
                preferences.edit().putString("update_type", "name").commit();
                startActivity(new Intent(InformationActivity.this, UpdateActivity.class));
                break;
            case R.id.information_address_row:
                preferences.edit().putString("update_type", "address").commit();
                startActivity(new Intent(InformationActivity.this, UpdateActivity.class));
                break;
        }
    }
}
