/*
 * Settings screen whose rows open the about and personal-information screens, show a short notice
 * for the theme row, or close the screen, while a logout button asks for confirmation first. Every
 * tap on the five views goes through one onClick, which accepts at most one tap per second. On a
 * confirmed logout the login token, icon path, user name and address in the shared "thome"
 * preferences are emptied and both flags set to false, written synchronously, and the activity
 * closes 800 ms later.
 */
package com.rensadex.thome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.rensadex.thome.Utils.NewDialog;
import com.rensadex.thome.application.MyApplication;

import java.util.Date;

public class InstallActivity extends Activity implements View.OnClickListener{

    RelativeLayout imageview_relativelayout;
    PercentRelativeLayout taijia_percentRelativeLayout, person_percentRelativeLayout, theme_percentRelativeLayout;
    Button login_button;
    NewDialog login_newDialog;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    HttpUtils httpUtils;
    /**
     * Epoch milliseconds of the last accepted tap; since it starts at 0, the first tap always
     * passes the one-second check.
     */
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_install);
        HomeActivity.setWindowStatus(getWindow());
        // init runs before initView so the preferences editor exists before any listener that uses
        // it can fire.
        init();
        initView();
    }

    void init() {
        // Opens the same "thome" preferences file that the login screen writes its token and flags
        // into.
        sharedPreferences = MyApplication.ApplicationContext.getSharedPreferences("thome", Context.MODE_APPEND);
        editor = sharedPreferences.edit();
        httpUtils = new HttpUtils();
    }
    /**
     * 控件实例化
     */
    void initView() {
        imageview_relativelayout = (RelativeLayout) findViewById(R.id.imageview_relativelayout);
        taijia_percentRelativeLayout = (PercentRelativeLayout) findViewById(R.id.guanyutaijia);
        person_percentRelativeLayout = (PercentRelativeLayout) findViewById(R.id.gerenxinxi);
        theme_percentRelativeLayout = (PercentRelativeLayout) findViewById(R.id.zhutixiugai);
        login_button = (Button) findViewById(R.id.login_button);
        imageview_relativelayout.setOnClickListener(this);
        taijia_percentRelativeLayout.setOnClickListener(this);
        person_percentRelativeLayout.setOnClickListener(this);
        theme_percentRelativeLayout.setOnClickListener(this);
        login_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        long currentTime = new Date().getTime();
        // Example: a tap accepted at 5000 ms stores 5000; a tap at 5600 ms is dropped (600 is not
        // over 1000), and one at 6100 ms passes (1100). The comparison is strict, so a tap exactly
        // 1000 ms later is also dropped.
        if (currentTime - lastClickTime > 1000L) {
            lastClickTime = currentTime;
            switch (v.getId()) {
                // The top image area works as a back control and only closes this screen.
                case R.id.imageview_relativelayout:
                    InstallActivity.this.finish();
                    break;
                case R.id.guanyutaijia:
                    Intent intent = new Intent(InstallActivity.this, AboutActivity.class);
                    InstallActivity.this.startActivity(intent);
                    break;
                case R.id.gerenxinxi:
                    Intent intent1 = new Intent(InstallActivity.this, InformationActivity.class);
                    InstallActivity.this.startActivity(intent1);

                    break;
                case R.id.zhutixiugai:
                    // The theme row has no screen behind it here; it only shows a short toast.
                    Toast.makeText(InstallActivity.this, "暂未开放", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.login_button:
                    // A new dialog is built on every accepted logout tap, and its callback acts
                    // only when confirm is true, so a false confirm leaves the stored session
                    // unchanged.
                    login_newDialog = new NewDialog(InstallActivity.this, R.style.dialog, 101, "退出登录？", "提示", "取消", "确定", new NewDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                // Session values are overwritten with empty strings and false
                                // rather than removed, so the keys stay present in the file.
                                editor.putString("token", "");
                                editor.putString("icon_path", "");
                                editor.putBoolean("isUpdated", false);
                                editor.putBoolean("isLogin", false);
                                editor.putString("user_name", "");
                                editor.putString("address", "");
                                // commit writes synchronously, so the cleared values are stored
                                // before the delayed finish runs.
                                editor.commit();
                                // The dialog is dismissed at once, while the activity closes 800
                                // ms later on the main thread's handler.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        InstallActivity.this.finish();
                                    }
                                },800);
                                login_newDialog.dismiss();
                            }
                        }
                    });
                    if (login_newDialog != null)
                        login_newDialog.show();
                    // The dismiss listener clears the field once the dialog closes, whether
                    // through confirm or any other dismissal.
                    if (login_newDialog != null)    //弹框消失是同进将dialog置空
                        login_newDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                login_newDialog = null;
                            }
                        });
                    break;
            }
        }
    }
}
