/*
 * Home screen with three tabs: it adds the device, store and personal fragments once, hidden, and
 * shows one at a time by toggling visibility, so each keeps its state. onCreate also creates the
 * Bluetooth adapter and client into static fields, saves the status bar height and records the tab
 * bar height after layout. Once created it checks location permission, either passing the location
 * manager to the store fragment or requesting permission and forwarding the result. A handler lets
 * other code change the background image.
 */
package com.rensadex.thome;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.inuker.bluetooth.library.BluetoothClient;
import com.rensadex.thome.fragments.DeviceFragment;
import com.rensadex.thome.fragments.ExperienceStoreFragment;
import com.rensadex.thome.fragments.Personal2Fragment;

/**
 * 主页：底部三个标签（设备、体验店、我的），切换对应的Fragment。
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * The latest created instance, assigned in onCreate.
     */
    public static HomeActivity homeActivity;
    /**
     * Tab bar height, 0 until the read posted in onCreate has run.
     */
    public static int height;
    public static LocationManager locationManager;
    public static BluetoothClient mBluetoothClient;
    public static BluetoothAdapter mBluetoothAdapter;
    public DeviceFragment deviceFragment;

    /**
     * Parallel to tabs: index 0 devices, 1 stores, 2 personal.
     */
    private Fragment[] fragments;
    private View[] tabs;
    private ImageView background;
    /**
     * -1 means no tab is shown yet, so the first showTab hides nothing.
     */
    private int current = -1;
    private ExperienceStoreFragment experienceStoreFragment;

    /**
     * what==9000: arg1 为设备对应的背景图片。
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored.
            if (msg.what == 9000) {
                background.setImageResource(msg.arg1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowStatus(getWindow());
        setContentView(R.layout.activity_home);
        homeActivity = this;
        update();
        // commit writes synchronously; the status bar height is stored under sHeight.
        SharedPreferences.Editor editor = getSharedPreferences("thome", Context.MODE_PRIVATE).edit();
        editor.putInt("sHeight", LoginActivity.getStatusBarHeight(this));
        editor.commit();
        background = (ImageView) findViewById(R.id.home_background);
        final View tabBar = findViewById(R.id.home_tabs);
        // Posted to the view so the height is read once layout has given it a size.
        tabBar.post(new Runnable() {
            @Override
            public void run() {
                height = tabBar.getHeight();
            }
        });

        deviceFragment = new DeviceFragment();
        experienceStoreFragment = new ExperienceStoreFragment();
        fragments = new Fragment[]{deviceFragment, experienceStoreFragment, new Personal2Fragment()};
        tabs = new View[]{findViewById(R.id.devices), findViewById(R.id.stores), findViewById(R.id.personal)};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            tabs[i].setOnClickListener(this);
            // All fragments are added and hidden in one transaction; showTab(0) then shows the
            // first in a separate one.
            transaction.add(R.id.home_content, fragments[i]).hide(fragments[i]);
        }
        transaction.commit();
        showTab(0);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 定位权限：已授权就查询体验店，否则申请，申请结果（请求码1285）交给体验店页面
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            experienceStoreFragment.WeatherPermission(locationManager);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1285);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for code 1285, the request made in onPostCreate, reach the store fragment.
        if (requestCode == 1285) {
            experienceStoreFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        // Tabs are matched by identity with the clicked view.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // Clicking the tab already shown does nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
            tabs[current].setSelected(false);
        }
        transaction.show(fragments[index]).commit();
        tabs[index].setSelected(true);
        current = index;
    }

    /**
     * 创建蓝牙客户端和蓝牙适配器（同步完成，调用后即可使用）。
     */
    public void update() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothClient = new BluetoothClient(getApplicationContext());
    }

    public static void setWindowStatus(Window window) {
        LoginActivity.setWindowStatus(window);
    }
}
