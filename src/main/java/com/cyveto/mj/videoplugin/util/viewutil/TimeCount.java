/*
 * Counts down, writing the remaining whole seconds into a TextView on each tick. When it finishes,
 * it opens GLIndexActivity for a result, passing the stored page, data, panorama and dimension
 * extras. The context must be a GoUnity that is also an Activity. Its isFinish flag is read first
 * and set after launching, so the launch happens at most once until something clears the flag.
 */
package com.cyveto.mj.videoplugin.util.viewutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.cyveto.mj.videoplugin.ui.activity.GLIndexActivity;
import com.cyveto.mj.videoplugin.ui.activity.GoUnity;

public class TimeCount extends CountDownTimer {

    public TextView view;
    public Context context;
    private int toPage = 0;
    private String data;
    private int panorama;
    private int videoDimension;

    public TimeCount(Context context, long millisInFuture, long countDownInterval, TextView tv, int toPage, String data,int panorama,int videoDimension) {
        super(millisInFuture, countDownInterval);
        this.view = tv;
        this.context = context;
        this.toPage = toPage;
        this.data = data;
        this.panorama=panorama;
        this.videoDimension=videoDimension;
    }

    @Override
    public void onFinish() {
        if(((GoUnity)context).isFinish){
            return;
        }
        view.setText("0");
        Intent intent = new Intent(context, GLIndexActivity.class);
        intent.putExtra("toPage",toPage);
        intent.putExtra("data",data);
        intent.putExtra("isPanorama",panorama);
        intent.putExtra("videoDimension",videoDimension);
        ((Activity)context).startActivityForResult(intent, 101);
        ((GoUnity)context).isFinish=true;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 4500 ms left shows 4 and anything under 1000 ms shows 0.
        view.setText((millisUntilFinished / 1000) + "");
    }

}
