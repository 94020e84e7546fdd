/*
 * Launch screen that first checks the Android version and, below 6.0, shows a dialog that ends the
 * whole process. Otherwise it either goes straight to SplashActivity when the stored IsFirstUse
 * flag is true, or builds a paged guide with one indicator dot per page. The enter button stores
 * the flag and moves on. onStop finishes this activity, so it never stays in the back stack.
 */
package com.rensadex.thome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensadex.thome.Utils.NewDialog;
import com.rensadex.thome.adapters.GuideAdapter;
import com.rensadex.thome.application.MyApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用于展示应用的使用说明，三张图片，初次启动时显示，显示完毕后跳转到SplashActivity。
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {
    private ImageView imageView;
    private NewDialog newDialog;
    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏

        setContentView(R.layout.activity_guide);
        // IsFirstUse in these preferences becomes true once the guide has been finished, and is
        // read on the next start.
        preferences = MyApplication.ApplicationContext.getSharedPreferences("loginMsg", MODE_APPEND);
        editor = preferences.edit();
        imageView=(ImageView) findViewById(R.id.background_imageview);
        Log.i("版本号", "onCreate: "+Build.VERSION.SDK_INT);
        // VERSION_CODES.M is API 23, Android 6.0; older systems get only the dialog, no guide.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            imageView.setVisibility(View.VISIBLE);
            newDialog = new NewDialog(this, R.style.dialog, 102, "提示", "当前设备系统版本过低，请升级至Android 6.0", "确定", new NewDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    // Only a callback with confirm false closes the app; a true value leaves the
                    // dialog showing.
                    if (!confirm && !isFinishing()) {
                        newDialog.dismiss();
                        newDialog = null;
                        GuideActivity.this.finish();
                        // Ends the process itself, not just this screen.
                        System.exit(0);
                    }
                }
            });
            newDialog.show();
            newDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && !isFinishing()) {
                        newDialog.dismiss();
                        newDialog = null;
                        GuideActivity.this.finish();
                        System.exit(0);
                    }
                    return false;
                }
            });
        }
        else if (preferences.getBoolean("IsFirstUse", false)) {
            startActivity(new Intent(GuideActivity.this,SplashActivity.class));
        }else {
            initViewPager();
            initPoint();
        }
        // The button is wired in every branch; onPageSelected shows it only on the last page.
        ib_start = (Button) findViewById(R.id.enter);
        ib_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long CurrentTime=new Date().getTime();//点击的时间
                // Taps within 1000 ms of the last accepted one are ignored, so Splash is not
                // opened twice.
                if(CurrentTime-lastClickTime>1000){
                    lastClickTime=CurrentTime;
                    Intent intent = new Intent(GuideActivity.this, SplashActivity.class);
                    startActivity(intent);
                    // The flag is written synchronously with commit before this screen finishes,
                    // so the next launch skips the guide.
                    editor.putBoolean("IsFirstUse", true);
                    editor.commit();;
                    GuideActivity.this.finish();
                }

            }
        });
    }

    /**
     * 初始化页面指示小圆点
     */
    public void initPoint() {
        // Depends on viewList, so it must run after initViewPager. One dot is made per page and
        // the first starts filled, matching page 0.
        viewGroup = (ViewGroup) findViewById(R.id.guide_point_wrap);
        pointArray = new ImageView[viewList.size()];
        int pointSize = viewList.size();
        for (int i = 0; i < pointSize; i++) {
            // Each dot is a fixed 30 by 30 pixels.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(30, 30);
            view_point = new ImageView(this);
            view_point.setLayoutParams(layoutParams);
            view_point.setPadding(30, 0, 30, 0);
            pointArray[i] = view_point;
            if (i == 0) {
                view_point.setBackgroundResource(R.mipmap.full_point);
            } else {
                view_point.setBackgroundResource(R.mipmap.hole_point);
            }
            viewGroup.addView(pointArray[i]);
        }

    }

    /**
     * 初始化图片，引导图片资源需要提前添加
     */
    public void initViewPager() {
        // Page order follows imageArray: each drawable becomes one full-size ImageView, and
        // onPageSelected relies on the same count.
        viewPager = (ViewPager) findViewById(R.id.guide_vp);
        imageArray = new int[]{
                R.drawable.new_imageview_one,
                R.drawable.new_imageview_two,
                R.drawable.new_imageview_three,
        };
        viewList = new ArrayList<>();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        for (int imageRes : imageArray) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundResource(imageRes);
            viewList.add(imageView);
        }
        viewPager.setAdapter(new GuideAdapter(viewList));
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Fills the dot at position and empties the others. For example, with three pages and
        // position 2, dots 0 and 1 are hollow, dot 2 is full, and the enter button appears.
        int length = imageArray.length;
        for (int i = 0; i < length; i++) {
            pointArray[position].setBackgroundResource(R.mipmap.full_point);
            if (position != i) {
                pointArray[i].setBackgroundResource(R.mipmap.hole_point);
            }
        }
        if (position == imageArray.length - 1) {
            //最后一页设置按钮显示
            ib_start.setVisibility(View.VISIBLE);
        } else {
            ib_start.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private int[] imageArray;
    private List<View> viewList;
    private ViewPager viewPager;
    private ImageView view_point;//循环添加的ImageView
    private ImageView[] pointArray;//小圆点图片的集合
    private ViewGroup viewGroup;
    private Button ib_start; //最后一页的进入按钮
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    /**
     * Starts at 0, so the first tap on the enter button always passes the one-second check.
     */
    private long lastClickTime;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once any other screen covers this one it finishes, so Back from Splash cannot return to
        // the guide.
        finish();
    }
}
