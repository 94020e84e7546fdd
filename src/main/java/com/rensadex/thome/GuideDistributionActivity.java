/*
 * Hosts the three pairing guide fragments in a UtilsViewPager, with the current page index kept in
 * positions by a page-change listener. Page moves come from two sources: StateHandler messages,
 * whose obj carries the page they are sent from, and the Back key, which steps back one page or
 * closes the screen on the first page. The handler is built in onCreate, and the static reference
 * is published at the end of onCreate.
 */
package com.rensadex.thome;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.rensadex.thome.Utils.UtilsViewPager;
import com.rensadex.thome.fragments.Guidistribution_first;
import com.rensadex.thome.fragments.Guidistribution_second;
import com.rensadex.thome.fragments.Guidistribution_third;

import java.util.ArrayList;
import java.util.List;

/**
 * A three-page pairing guide. Pages are changed by StateHandler messages and by the Back key. The
 * static reference lets DistributionActivity close this screen; it is cleared when this screen is
 * destroyed.
 */
public class GuideDistributionActivity extends AppCompatActivity {
    UtilsViewPager viewPager;
    List<Fragment> fragments = new ArrayList<>();
    GuideViewPager guideViewPager;
    public StateHandler stateHandler;
    boolean flag=false;
    /**
     * Starts at 0 and changes only through onPageSelected, so it always tracks the page last
     * shown.
     */
    int positions;
    public static GuideDistributionActivity guideDistributionActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_distribution);
        viewPager = (UtilsViewPager) findViewById(R.id.guidedistribution_id);
        viewpager();
        viewPager.setAdapter(guideViewPager);
        viewPager.setScanScroll(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                positions = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        stateHandler=new StateHandler();
        guideDistributionActivity=this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated screen may already have replaced the reference; only this one is dropped.
        if(guideDistributionActivity==this){
            guideDistributionActivity=null;
        }
    }

    /**
     * Must run before setAdapter in onCreate. Each call appends three more fragments to the shared
     * list.
     */
    void viewpager() {

        fragments.add(new Guidistribution_first());
        fragments.add(new Guidistribution_second());
        fragments.add(new Guidistribution_third());
        guideViewPager = new GuideViewPager(getSupportFragmentManager(),fragments);
    }

    class GuideViewPager extends FragmentPagerAdapter {
        List<Fragment> list = new ArrayList<>();

        /**
         * Leaves the list empty, so an adapter built this way has no pages.
         */
        public GuideViewPager(FragmentManager fm) {
            super(fm);

        }

        public GuideViewPager(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;

        }

        @Override
        public Fragment getItem(int i) {
            return list.get(i);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 不销毁页面，保留已创建的Fragment
        }
    }

    /**
     * On page 0 the screen closes; on pages 1 and 2 the pager steps back one page and the key is
     * consumed. For example, positions 2 goes to page 1. Other keys fall through to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Log.i("onKeyDown", "onKeyDown: "+keyCode);
            Log.i("onKeyDown", "onKeyDown: "+event);
            if(positions==0){
                finish();
                return false;
            }else if(positions==1){
                viewPager.setCurrentItem(0);
                return true;
            }else if(positions==2){
                viewPager.setCurrentItem(1);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Created on the main thread in onCreate, so messages run on that thread's looper.
     */
    public class StateHandler extends Handler {

        /*
        接收切换页面的消息：1001 下一页，1002 上一页
         */
        @SuppressLint("ResourceType")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    // obj must be a boxed Integer holding the sending page; for example 1 with
                    // 1001 moves to page 2.
                    viewPager.setCurrentItem((int) msg.obj+1);
                    break;
                case 1002:
                    viewPager.setCurrentItem((int) msg.obj-1);
                    break;

            }
        }
    }
}
