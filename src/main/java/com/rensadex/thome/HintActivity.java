/*
 * Prompt screen before the device search: it shows the model name from the launching intent as its
 * title and, on next, starts ScanDeviceActivity with the same name; back just finishes. onCreate
 * also stores this instance and reads the saved token again into static fields.
 */
package com.rensadex.thome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rensadex.thome.application.MyApplication;

/**
 * 配对提示：提示用户打开按摩椅电源和手机蓝牙，点击“下一步”进入搜索界面（带上型号name）。
 */
public class HintActivity extends Activity implements View.OnClickListener {
    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    public static HintActivity hintActivity;
    //设备接口地址
    public static String hint_requestUrl = "https://web.vendor.example/api/rthome/1.3/devices/";
    //登录后保存的token
    public static String token = MyApplication.ApplicationContext == null ? "" :
            MyApplication.ApplicationContext.getSharedPreferences("thome", Context.MODE_PRIVATE).getString("token", "");
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setContentView(R.layout.activity_hint);
        HomeActivity.setWindowStatus(getWindow());
        hintActivity = this;
        token = getSharedPreferences("thome", Context.MODE_PRIVATE).getString("token", "");
        // May be null when the intent has no "name" extra; it is shown and passed on as is.
        name = getIntent().getStringExtra("name");
        Log.i("HintActivity", "onCreate: " + name);
        ((TextView) findViewById(R.id.hint_title)).setText(name);
        findViewById(R.id.hint_back).setOnClickListener(this);
        findViewById(R.id.hint_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hint_back:
                finish();
                break;
            case R.id.hint_next:
                Intent intent = new Intent(this, ScanDeviceActivity.class);
                intent.putExtra("name", name);
                startActivity(intent);
                break;
        }
    }
}
