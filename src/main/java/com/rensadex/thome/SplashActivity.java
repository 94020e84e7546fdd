/*
 * Shows a full-screen splash holding the countdown circle view and switches to HomeActivity when
 * that view reports a time at or below zero. The activity hands itself to the view as its
 * SetCircleTiming callback. Angle reports only repaint the view, while time reports decide when to
 * stop the view's timer and switch screens. The opened flag lets the switch happen once, and
 * onDestroy stops the timer if the user leaves first.
 */
package com.rensadex.thome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.rensadex.thome.Utils.CircleTiming;

/**
 * 启动页：显示3秒倒计时圆环，倒计时结束后进入HomeActivity。
 */
public class SplashActivity extends Activity implements SetCircleTiming {
    private CircleTiming circleTiming;
    private boolean opened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        circleTiming = (CircleTiming) findViewById(R.id.splash_timing);
        circleTiming.getSetCircleTiming(this);
    }

    @Override
    public void getCircleTiming(int Timing) {
        if (Timing <= 0) {
            circleTiming.timer.cancel();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openHome();
                }
            });
        }
    }

    @Override
    public void getCirclejiaodu(int jiaodu) {
        circleTiming.postInvalidate();
    }

    private void openHome() {
        if (opened || isFinishing()) {
            return;
        }
        opened = true;
        Log.i("SplashActivity", "openHome");
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        circleTiming.timer.cancel();
        super.onDestroy();
    }
}
