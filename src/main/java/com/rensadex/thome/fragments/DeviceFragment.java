/*
 * Runs the home screen for a paired massage chair. It shows the saved chair, keeps a
 * pull-to-refresh weather card filled from a location fix with a five-minute cache, and opens a
 * connection to the chair. Most models connect over BLE; the RT8610S goes through a device web
 * API. After connecting it can launch the VR plugin activity. Mode picks that the plugin
 * broadcasts back are turned into BLE command frames or HTTP start/stop calls. The static
 * name/address fields and the "thome" preferences carry the paired chair between callbacks. The
 * receiver is registered in onCreate and removed in onDetach.
 */
package com.rensadex.thome.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyveto.mj.videoplugin.ui.activity.MainActivity;
import com.jalvarix.viewcore.view.GLPanoView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.rensadex.thome.DeviceControllerActivity;
import com.rensadex.thome.FoundDeviceActivity;
import com.rensadex.thome.GuideDistributionActivity;
import com.rensadex.thome.HintActivity;
import com.rensadex.thome.HomeActivity;
import com.rensadex.thome.LoginActivity;
import com.rensadex.thome.R;
import com.rensadex.thome.Utils.NewDialog;
import com.rensadex.thome.Utils.Updateutil;
import com.rensadex.thome.adapters.DevicesAdapter;
import com.rensadex.thome.beans.BluetoothTransfer;
import com.rensadex.thome.beans.DevicesStatus;
import com.rensadex.thome.beans.DropPopupWindows;
import com.rensadex.thome.beans.OSSAccess;
import com.rensadex.thome.beans.UploadUtils;
import com.rensadex.thome.beans.UserInformation;
import com.rensadex.thome.controllers.ClsUnit;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import static com.rensadex.thome.HomeActivity.mBluetoothClient;

/**
 * Click and long-click events from the device card, the trash button, the weather card and the
 * mask layer all come to onClick and onLongClick, which branch on the view id.
 */
public class DeviceFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * These fields are static, so whichever instance ran onCreate last decides the preferences
     * object and editor that every reader of these fields uses; writes made through the editor
     * only persist once commit() is called.
     */
    public static SharedPreferences sharedPreferences;
    /**
     * In-memory copies of the NAME and ADDRESS preferences; an empty string means no paired chair.
     * onCreate and onResume reload them, the delete dialog clears them, and onActivityResult
     * overwrites name after network pairing.
     */
    public static String name;
    public static String address;
    public static SharedPreferences.Editor sharedPreferenceseditor;
    /**
     * Created and registered in onCreate with the plugin's permission; onDetach unregisters it, so
     * the two calls must stay paired.
     */
    private CyveToReceiver mReceiver;
    IntentFilter bfReceiverFilter;
    private PercentRelativeLayout addLayout;
    ImageView imageViewfirst;
    ImageView imageViewsecound;
    private final String checkURL = "http://web.vendor.example/api/rthome/1.3/qrcodes/";
    private HttpUtils httpUtils;
    private HttpUtils utils;
    private DevicesAdapter devicesAdapter;
    public ImageView imageview_del_btn;
    private Fragment fragment;
    private String connectedDevice;
    private PercentRelativeLayout mask_percentRelativelayout;
    private final String CYVETO_VR_ACTION = "com.cyveto.mj.videoplugin.action.MASSAGE";
    private final String CYVETO_BROADCAST_ACTION = "com.cyveto.mj.videoplugin.action.MASSAGE_APP_TO_PLUGIN";
    /**
     * Set only in onCreate, when both saved values are non-empty, and read once by onCreateView to
     * choose the first card image.
     */
    boolean hasDevice;
    boolean QCode_VR;
    boolean time_flag;
    //oss图片
    private Bitmap downBitmap;

    TextView temperature_textView;

    private BluetoothTransfer bluetoothTransfer;

    private BluetoothAdapter mBluetoothAdapter;

    private ClsUnit clsUnit;
    /**
     * Upper bound on how many bytes of one BLE notification getDeviceStatus scans while looking
     * for the end marker.
     */
    private static final int COMMAND_BUFFER_LEN = 128;
    /**
     * The service and write characteristic are 16-bit IDs in the Bluetooth base-UUID form;
     * onCreate parses all three strings into UUID objects once, and those objects are reused for
     * every notify, unnotify and write call.
     */
    private static final String BLE_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String BLE_WRITE_CHARACTER_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    /**
     * Characteristic that getDeviceStatus subscribes to for status frames, and that is
     * unsubscribed before the controller screen opens or after the VR plugin returns.
     */
    private static final String BLE_READ_CHARACTER_UUID = "0734594a-a8e7-4b1a-a6b1-cd5243059a57";
    private UUID bleServiceUUID;
    private UUID writeCharacterUUID;
    private UUID readCharacterUUID;

    /**
     * Receives the five-second poll ticks from the Timer thread and runs the status HTTP request
     * from its own looper.
     */
    private StatusHandler statusHandler;

    /**
     * Only dismissed and cleared when a result with request code 8170 comes back.
     */
    private NewDialog newDialog;
    PercentRelativeLayout linear_weather;
    PtrClassicFrameLayout ptrClassicFrameLayout;
    Location location;
    /**
     * Created each time the VR plugin is opened for an online RT8610S; onActivityResult cancels it
     * when the plugin returns with BACK_CODE.
     */
    private Timer timer;
    /**
     * Request codes for the network-config screen and the VR plugin; onActivityResult uses
     * BACK_CODE to stop polling and drop the BLE link.
     */
    private final int WIFI_REQUEST = 1111;
    private final int BACK_CODE = 1112;


    /**
     * Label lists sent to the VR plugin as modeData. The plugin reports a choice as its position
     * in the list (modeIndex), and setMassageMode maps that position to a command, so order
     * matters: in these ten-entry lists index 9, the final 设备复位 entry, becomes the power-switch
     * command.
     */
    private String[] mode_nine = new String[]{"疲劳恢复", "舒展活络", "轻松按摩", "酸痛改善", "上半身自动", "下半身自动", "总裁养身", "女王纤体", "心灵SPA", "设备复位"};
    private String[] mode_nine_5860 = new String[]{"疲劳恢复", "舒展按摩", "轻松按摩", "酸痛改善", "上半身自动", "下半身自动", "总裁养身", "女王纤体", "心灵SPA", "设备复位"};
    private String[] mode_nine_8600 = new String[]{"运动恢复", "舒展活络", "休憩促眠", "工作减压", "肩颈重点", "腰椎舒缓", "总裁养身", "女王纤体", "心灵SPA", "设备复位"};

    private String[] mode_nine_7708 = new String[]{"疲劳恢复", "舒展按摩", "轻松按摩", "酸痛改善", "上半身按摩", "下半身按摩", "总裁养身", "女王纤体", "心灵SPA", "设备复位"};
    /**
     * Seven-entry lists: the last entry sits at index 6, which is where the RT7700 table in
     * setMassageMode puts the power-switch command.
     */
    private String[] mode_six = new String[]{"运动模式", "舒展活络", "休憩促眠", "工作减压", "肩颈重点", "腰椎舒缓", "设备复位"};

    private String[] mode_six_7700 = new String[]{"疲劳恢复", "舒展按摩", "轻松按摩", "酸痛改善", "上半身按摩", "下半身按摩", "设备复位"};
    private String[] mode_tradtion = new String[]{"运动模式", "舒展活络", "休憩促眠", "工作减压", "上半身按摩", "下半身按摩", "总裁养身", "女王纤体", "心灵SPA", "设备复位"};
    /**
     * Used for the RT8610S. Its order matches the index-to-attribute switch in CyveToReceiver, so
     * index 1 here is sent to the cloud as yoga_chair.
     */
    private String[] mode_aiui = new String[]{"运动模式", "椅上瑜伽", "休憩促眠", "工作减压", "肩颈重点", "腰椎舒缓", "总裁养身", "女王纤体", "心灵SPA", "设备复位"};
    private String[] mode_aiui_8580 = new String[]{"运动恢复", "椅上瑜伽", "休憩促眠", "工作减压", "肩颈重点", "腰椎舒缓", "总裁养身", "女王纤体", "心灵SPA", "设备复位"};

    private View rootView;
    /**
     * Set true by getDeviceStatus whenever a notification starts with the SOI byte.
     */
    private boolean isStart;
    private boolean isEnd;

    private Context context;
    /**
     * At most one "connecting" dialog exists; null means none is showing. The connect callback,
     * the back key and the second card button all dismiss it and set it back to null.
     */
    private NewDialog configDialog;

    //用户登录验证,获取用户信息接口地址
    private final String CHECKUSER = "https://web.vendor.example/api/rthome/1.3/users/mine";
    //用户头像所在的OSS存储空间
    private final String BUCKETNAME = "user-heads";

    /**
     * Setup runs before super.onCreate. It registers the receiver, builds the handlers, parses the
     * UUIDs, loads the paired chair from preferences, and then starts an update check on every
     * creation.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        utils = new HttpUtils();
        mReceiver = new CyveToReceiver();
        bfReceiverFilter = new IntentFilter();
        // Only the VR action is listened for. The registration passes the plugin's permission
        // string, so only broadcasts from senders holding it are delivered to the receiver.
        bfReceiverFilter.addAction(CYVETO_VR_ACTION);
        //注册暴风接收器, for the app's own senders only
        getActivity().registerReceiver(mReceiver, bfReceiverFilter, MainActivity.PERMISSION_MASSAGE, null);
        // Built on the thread running onCreate, so poll messages sent from the Timer thread are
        // handled on that thread's looper.
        statusHandler = new StatusHandler();
        bleServiceUUID = UUID.fromString(BLE_SERVICE_UUID);
        writeCharacterUUID = UUID.fromString(BLE_WRITE_CHARACTER_UUID);
        readCharacterUUID = UUID.fromString(BLE_READ_CHARACTER_UUID);
        bluetoothTransfer = new BluetoothTransfer();
        clsUnit = new ClsUnit();
        // 初始化蓝牙适配器
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A separate xUtils client from utils; this one serves the STS and user-info requests,
        // while utils serves the device status and start/stop calls.
        httpUtils = new HttpUtils();
        // Same preference file as every other key in this class: paired chair, login flag, token,
        // weather cache and profile fields.
        sharedPreferences = getActivity().getSharedPreferences("thome", Context.MODE_PRIVATE);
        /**读取已保存的配对设备**/
        name = sharedPreferences.getString("NAME", "");
        address = sharedPreferences.getString("ADDRESS", "");
        Log.i("logihgsj", "onCreate: " + name);
        Log.i("logihgsj", "onCreate: " + address);
        sharedPreferenceseditor = sharedPreferences.edit();
        // A chair counts as paired only when both name and address are non-empty; one saved value
        // without the other leaves hasDevice false.
        if (!name.isEmpty() && !address.isEmpty()) {
            hasDevice = true;
        }

        // getNetVersion is asynchronous; its result is compared against the installed version in
        // onFinished.
        super.onCreate(savedInstanceState);
        getNetVersion(Personal2Fragment.Net_Down_Url);

    }


    // 天气权限判断
    private void WeatherPermission(final LocationManager locationManager) {
        // Checks in order: the network location provider must be enabled, or a dialog sends the
        // user to location settings. Then both location permissions must be granted, or a running
        // refresh is ended with a toast. Only when both hold is a one-shot location listener
        // registered.
        if (getActivity() != null) {
            //首先检查网络坐标定位是否已经打开
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Log.i("ceishi+++++", "onCreate: 没有网络定位");
                //结束刷新动画
                if (ptrClassicFrameLayout != null) {
                    ptrClassicFrameLayout.refreshComplete();
                }
                // Dialog style 102 with one button. The button opens the system location settings
                // with request code 1285, and onActivityResult re-runs this check when the user
                // comes back.
                new NewDialog(getActivity(), R.style.dialog, 102, "提示", "需要获取网络定位权限", "确定", new NewDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        //引导用户去手动开启位置信息
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 1285);
                    }
                }).show();
            } else {
                // Both fine and coarse permission are needed to register. Updates are asked for at
                // least 100 ms and 100 m apart, but the listener removes itself after the first
                // fix.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    //网络定位已经打开,请求位置监听
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 100, new LocationListener() {
                        @SuppressLint({"LogConditional", "MissingPermission"})
                        @Override
                        public void onLocationChanged(Location location) {
                            // 利用location，可以得到经纬度等位置信息
                            Log.i("检测+++", "onLocationChanged: " + location.getLongitude());
                            Log.i("检测+++", "onLocationChanged: " + location.getLatitude());
                            //更新数据
                            updateWithNewLocation(location);
                            // Unregistering after the first callback gives each refresh a single
                            // weather lookup instead of a stream of them.
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                    || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                locationManager.removeUpdates(this);
                            }
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            Log.i("检测+++", "onProviderDisabled: ");
                        }
                    });
                } else if (ptrClassicFrameLayout != null && ptrClassicFrameLayout.isRefreshing()) {
                    //没有定位权限,结束刷新动画
                    ptrClassicFrameLayout.refreshComplete();
                    // This toast only appears when a pull-to-refresh is in progress, so the first
                    // call from onCreateView stays silent when permission is missing.
                    Toast.makeText(getActivity(), "需要获取网络定位权限", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * On a new thread, starts a Baidu LocationClient that asks for an address. When the city and
     * district arrive it either fetches weather for the district or re-shows the cached weather,
     * following the five-minute rule below.
     */
    private void updateWithNewLocation(final Location location) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    //声明LocationClient类
                    final LocationClient mLocationClient = new LocationClient(getActivity());
                    LocationClientOption option = new LocationClientOption();
                    //获取地址信息
                    option.setIsNeedAddress(true);
                    mLocationClient.setLocOption(option);
                    mLocationClient.start();
                    mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
                        @Override
                        public void onReceiveLocation(BDLocation bdLocation) {
                            // The client is stopped on its first result, so each call yields one
                            // address lookup.
                            mLocationClient.stop();
                            // CITY and TOWN are only queued in the editor here; they reach disk
                            // with whichever commit runs later on this path.
                            sharedPreferenceseditor.putString("CITY", bdLocation.getCity());
                            sharedPreferenceseditor.putString("TOWN", bdLocation.getDistrict());
                            Log.i("检测+++", "onReceiveLocation: " + bdLocation.getCity());
                            Log.i("检测+++", "onReceiveLocation: " + bdLocation.getDistrict());

                            // The flag defaults to true, so the first ever result records the time
                            // and always fetches weather.
                            if (sharedPreferences.getBoolean("flag", true)) {
                                //如果是第一次,保存当前系统时间,请求天气数据
                                sharedPreferenceseditor.putLong("WeatherTime", new Date().getTime());
                                sharedPreferenceseditor.putBoolean("flag", false);
                                sharedPreferenceseditor.commit();
                                getNetWorkWeather(bdLocation.getDistrict());
                            } else {
                                //获取当前系统时间
                                long nowTime = new Date().getTime();
                                // 5*60*1000 = 300000 ms. With a last fetch at t and a new result
                                // at t+200000, the cache is used; at t+400000 the time is
                                // refreshed and weather is fetched again.
                                if (nowTime - sharedPreferences.getLong("WeatherTime", 0) > 5 * 60 * 1000) {
                                    //如果大于5分钟
                                    sharedPreferenceseditor.putLong("WeatherTime", nowTime);
                                    sharedPreferenceseditor.commit();
                                    getNetWorkWeather(bdLocation.getDistrict());
                                } else {
                                    //判断接口是否上次返回200
                                    if (sharedPreferences.getInt("status", 100) == 200) {
                                        // Reached inside the five-minute window only when the last
                                        // fetch stored status 200; the JSON is rebuilt from the
                                        // stored fields so message 1002 handles cached and live
                                        // data the same way.
                                        try {
                                            JSONObject SendObject = new JSONObject();
                                            SendObject.put("shidu", sharedPreferences.getString("shidu", ""));
                                            SendObject.put("wendu", sharedPreferences.getString("wendu", ""));
                                            SendObject.put("city", sharedPreferences.getString("city", ""));
                                            SendObject.put("type", sharedPreferences.getString("type", ""));
                                            // The cache keeps aqi as an int; it is put back as a
                                            // double because handleMessage reads it with
                                            // getDouble.
                                            SendObject.put("aqi", (double) sharedPreferences.getInt("aqi", 0));
                                            // View updates go through handler message 1002 instead
                                            // of being made from this callback.
                                            Message message = handler.obtainMessage();
                                            message.what = 1002;
                                            message.obj = SendObject;
                                            handler.sendMessage(message);
                                            sharedPreferenceseditor.commit();
                                            if (ptrClassicFrameLayout != null) {
                                                ptrClassicFrameLayout.refreshComplete();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        //如果上次也没有返回200从网络获取
                                        getNetWorkWeather(bdLocation.getDistrict());
                                        // Whether weather came from the cache or a new request was
                                        // started, the refresh spinner is closed here.
                                        if (ptrClassicFrameLayout != null) {
                                            ptrClassicFrameLayout.refreshComplete();
                                        }
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Handles message 1001, which shows or hides the loading view in the host activity, and
     * message 1002, which fills the weather card from a JSONObject.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1001:
                    // A zero or positive arg1 shows the loading indicator; any negative value
                    // hides it.
                    int code_show = msg.arg1;
                    if (code_show >= 0) {
                        (getActivity().findViewById(R.id.loading)).setVisibility(View.VISIBLE);
                    } else {
                        (getActivity().findViewById(R.id.loading)).setVisibility(View.INVISIBLE);
                    }
                    break;
                case 1002:
                    // Expects the keys wendu, city, type, shidu and aqi. A missing key throws
                    // JSONException after the earlier TextViews have already been set, and the
                    // air-quality label is then left unchanged.
                    JSONObject js = (JSONObject) msg.obj;
                    try {
                        String result;
                        //天气数据
                        Log.i("time_______handler", "handleMessage: " + js.getString("wendu"));
                        Log.i("time_______handler", "handleMessage: " + js.getString("city"));
                        Log.i("time_______handler", "handleMessage: " + js.getString("type"));
                        Log.i("time_______handler", "handleMessage: " + js.getString("shidu"));
                        Log.i("time_______handler", "handleMessage: " + js.getDouble("aqi"));
                        ((TextView) getActivity().findViewById(R.id.temperature_textview)).setText(js.getString("wendu"));
                        ((TextView) getActivity().findViewById(R.id.diqu_textview)).setText(js.getString("city"));
                        ((TextView) getActivity().findViewById(R.id.tianqi_textview)).setText(js.getString("type"));
                        ((TextView) getActivity().findViewById(R.id.outside_humidity_code_textview)).setText(js.getString("shidu"));
                        // The double is truncated before the band test, so 50.7 becomes 50 and
                        // falls in the first band; 75 maps to the 51–100 band.
                        int aqi = (int) (js.getDouble("aqi"));
                        if (0 <= aqi && aqi <= 50) {
                            result = "优";
                        } else if (51 <= aqi && aqi <= 100) {
                            result = "良";
                        } else if (101 <= aqi && aqi <= 150) {
                            result = "轻度污染";
                        } else if (151 <= aqi && aqi <= 200) {
                            result = "中度污染";
                        } else if (201 <= aqi && aqi <= 300) {
                            result = "重度污染";
                        } else {
                            // The final branch covers values above 300 and also any negative
                            // value.
                            result = "严重污染";
                        }

                        ((TextView) getActivity().findViewById(R.id.outside_air_code_textview)).setText(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;

            }
        }
    };


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView, and all view fields are looked up from it before
        // any listener or refresh setup runs.
        rootView = inflater.inflate(R.layout.fragment_devices, container, false);
        addLayout = (PercentRelativeLayout) rootView.findViewById(R.id.add_device_layout);
        imageViewfirst = (ImageView) rootView.findViewById(R.id.added_devices);
        imageViewsecound = (ImageView) rootView.findViewById(R.id.imagesecoundbutton);
        mask_percentRelativelayout = (PercentRelativeLayout) rootView.findViewById(R.id.mask_percentRelativelayout);
        temperature_textView = (TextView) rootView.findViewById(R.id.temperature_textview);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.home_refresh);
        imageview_del_btn = (ImageView) rootView.findViewById(R.id.imageview_del_btn);
        linear_weather = (PercentRelativeLayout) rootView.findViewById(R.id.linear_weather);
        // Sets the card images from the paired state read in onCreate; onResume may set them again
        // after the view exists.
        setImageview(hasDevice);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // initComponent installs a refresh handler on the same layout, and the setPtrHandler call
        // further down in this method is made after it on that layout.
        initComponent(rootView);
        imageViewfirst.setOnClickListener(this);
        imageViewsecound.setOnClickListener(this);
        imageViewfirst.setOnLongClickListener(this);
        imageview_del_btn.setOnClickListener(this);
        linear_weather.setOnClickListener(this);
        mask_percentRelativelayout.setOnClickListener(this);
        // The location manager is kept in a static field on HomeActivity so onActivityResult can
        // re-check the provider after the settings screen returns.
        HomeActivity.locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        //判断地理位置权限
        WeatherPermission(HomeActivity.locationManager);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getActivity());
        // Header arrow animation takes 1500 ms.
        header.setRotateAniTime(1500);
        ptrClassicFrameLayout.addPtrUIHandler(header);
        header.addStatesFromChildren();
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                WeatherPermission(HomeActivity.locationManager);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull that starts while a refresh is already running ends the running one and
                // is refused; otherwise the default check decides whether the content can be
                // pulled down.
                if (frame.isRefreshing()) {
                    ptrClassicFrameLayout.refreshComplete();
                    return false;
                }
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // Kept only for the log lines in onHiddenChanged.
        context = this.getActivity();
        fragment = this.getTargetFragment();
        return rootView;
    }

    /**
     * 设备图片显示
     */
    private void setImageview(boolean hasDevice) {
        // For a known model name, sets the card image and sends message 9000 to HomeActivity with
        // a matching background drawable in arg1; with no device, both images are reset to the
        // empty state.
        if (hasDevice) {
            Message message = new Message();
            // HomeActivity's handler receives what 9000 with a drawable resource id in arg1; the
            // delete flow sends the same message with the empty background.
            message.what = 9000;
            if (name != "") {
                Log.i("yuigsajbd", "setImageview: " + name);
                switch (name) {
                    case "RT5860":
                        imageViewfirst.setImageResource(R.drawable.rt_5860);
                        message.arg1 = R.drawable.b_5860;
                        break;
                    case "RT8900":
                        imageViewfirst.setImageResource(R.drawable.rt_8900);
                        message.arg1 = R.drawable.b_8900;
                        break;
                    case "RT8600S":
                        imageViewfirst.setImageResource(R.drawable.rt_8600s);
                        message.arg1 = R.drawable.b_8600;
                        break;
                    case "RT8610S":
                        imageViewfirst.setImageResource(R.drawable.rt_8610s);
                        message.arg1 = R.drawable.b_8610s;
                        break;
                    case "RT8580":
                        imageViewfirst.setImageResource(R.drawable.rt_8580);
                        message.arg1 = R.drawable.b_8580;
                        break;
                    case "RT7706":
                        imageViewfirst.setImageResource(R.drawable.rt_7706);
                        message.arg1 = R.drawable.b_7706;
                        break;
                    case "RT7708":
                        imageViewfirst.setImageResource(R.drawable.rt_7708);
                        message.arg1 = R.drawable.b_7708;
                        break;
                    case "RT7700":
                        imageViewfirst.setImageResource(R.drawable.rt_7700);
                        message.arg1 = R.drawable.b_7700;
                        break;
                    case "RT6880":
                        imageViewfirst.setImageResource(R.drawable.rt_6880);
                        message.arg1 = R.drawable.b_6880;
                        break;
                    // For a name not listed here, the card image is left as it was and arg1 stays
                    // 0, but the message is still sent.
                    default:
                        break;
                }
                // Sent through the static HomeActivity instance, so that activity must already be
                // created before this runs.
                HomeActivity.homeActivity.handler.sendMessage(message);
                imageViewsecound.setVisibility(View.VISIBLE);
                // A visible second image with the empty drawable means a chair is paired. onClick
                // and onLongClick test this visibility instead of the saved name.
                imageViewsecound.setImageResource(R.drawable.kong);
            }
        } else {
            //没有配对设备时显示为空
            Log.i("1234qwe231", "setImageview:false ");
            // Empty placeholder image with the second slot removed from layout (GONE); this is the
            // state onClick reads as no device paired.
            imageViewfirst.setImageResource(R.drawable.kong);
            imageViewsecound.setVisibility(View.GONE);
        }
    }


    public void initComponent(View view) {
        // Looks up the refresh layout again from the given view; onCreateView passes rootView, so
        // this is the same layout object as ptrClassicFrameLayout.
        final PtrClassicFrameLayout refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.home_refresh);
        refreshLayout.isPullToRefresh();
        // 添加监听器
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // This handler always allows a pull and closes the refresh 2000 ms after it
                // begins, with no data request.
                Log.i("zxczxczxc", "onRefreshBegin: ");
                // 2秒后结束刷新
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frame.refreshComplete();
                    }
                }, 2000);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                Log.i("zxczxczxc", "checkCanDoRefresh: ");
                // 默认返回true, 意思是可以执行刷新操作
                return true;
            }
        });
        // The touch listener consumes nothing, so pull gestures reach the refresh layout as usual.
        refreshLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;//返回false，不影响正常的事件分发
            }
        });
    }

    /**
     * Time of the last accepted click, in epoch milliseconds, used by the one-second debounce in
     * onClick.
     */
    private long lastClickTime;

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        // Clicks closer than 1000 ms to the last accepted one are dropped. Clicks at 1000 and 1800
        // ms run only the first; a click at 2100 ms runs again.
        long CurrentTime = new Date().getTime();
        if (CurrentTime - lastClickTime > 1000) {
            lastClickTime = CurrentTime;
            switch (view.getId()) {
                // The branches run in priority order: turn Bluetooth on, then hide a visible trash
                // button, then require login, then search when nothing is paired, then the RT8610S
                // cloud path, and finally the BLE connect path.
                case R.id.added_devices:
                    // If Bluetooth is off, the first tap only turns it on; a second tap after the
                    // adapter is on goes on to the other branches.
                    if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                        mBluetoothAdapter.enable();
                    } else if (imageview_del_btn.getVisibility() == View.VISIBLE) {
                        //删除
                        imageview_del_btn.setVisibility(View.INVISIBLE);
                    } else if (!sharedPreferences.getBoolean("isLogin", false)) {
                        // Login opens with request code 11.
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, 11);
                    } else if (imageViewsecound.getVisibility() != View.VISIBLE) {
                        //还没有设备,进入搜索设备界面
                        if (mBluetoothAdapter != null) {
                            // No paired chair: the device search screen only opens while Bluetooth
                            // is on; otherwise the tap turns it on.
                            if (mBluetoothAdapter.isEnabled()) {
                                Intent intent = new Intent(getActivity(), FoundDeviceActivity.class);
                                startActivity(intent);
                            } else {
                                mBluetoothAdapter.enable();
                            }
                        }
                    } else if (name.contains("RT8610S")) {
                        //RT8610S 通过网络查询设备在线状态
                        String url = HintActivity.hint_requestUrl + sharedPreferences.getString("PRODUCT", "");
                        // The RT8610S is reached through the web API: its online status is fetched
                        // using the product id saved under PRODUCT.
                        RequestParams requestParams = new RequestParams(url);
                        // The token comes from a static field on HintActivity, so it must be set
                        // before this request is sent.
                        requestParams.addHeader("access-token", HintActivity.token);
                        x.http().get(requestParams, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(result);
                                    // Success is marked by the error field reading as the string
                                    // "null", which is what org.json getString gives for a JSON
                                    // null.
                                    if (json.getString("error").equals("null")) {
                                        // A status of 0 means offline; any other value is treated
                                        // as online in the popup text and the VR launch.
                                        int status = json.getJSONObject("device").getInt("status");
                                        Log.i("asdasdadasdsadad3", "onSuccess: " + status);
                                        //device_statuts (0 不在线 1在线)
                                        String value = status == 0 ? "当前设备不在线" : "当前设备在线";
                                        // The popup is built only when none is showing; its
                                        // dismiss listener clears the field so the next click can
                                        // build a new one.
                                        if (dropPopupWindows == null) {
                                            dropPopupWindows = new DropPopupWindows(getActivity(), R.layout.popup_layout, value, "进入配网模式", "进入VR", "取消", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    switch (v.getId()) {
                                                        case R.id.popup_first_btn:
                                                            // First button: open the network-setup guide with
                                                            // WIFI_REQUEST.
                                                            startActivityForResult(new Intent(getActivity(), GuideDistributionActivity.class), WIFI_REQUEST);
                                                            break;
                                                        case R.id.popup_second_btn:
                                                            // Second button: open the VR plugin. An offline
                                                            // chair launches it with connectStatus 0 and a
                                                            // toast; an online one launches with 1 and starts
                                                            // status polling.
                                                            if (status == 0) {
                                                                handler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Log.i("asdasdweq", "run: 33come in");
                                                                        Toast.makeText(getActivity(), "设备未联网", Toast.LENGTH_SHORT).show();
                                                                        // modeIndex -1 is passed as the starting selection.
                                                                        toZenraLia(0, -1, mode_aiui);
                                                                        // cancel then start restarts the full 90-second
                                                                        // countdown that clears isScanned when it ends.
                                                                        downTimer.cancel();
                                                                        downTimer.start();
                                                                    }
                                                                });
                                                            } else {
                                                                handler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Log.i("asdasdweq", "run: come in");
                                                                        toZenraLia(1, -1, mode_aiui);
                                                                        downTimer.cancel();
                                                                        downTimer.start();
                                                                        // A new Timer sends the first poll after 500 ms and
                                                                        // then one every 5000 ms. Each tick hands the
                                                                        // product id to statusHandler, and onActivityResult
                                                                        // cancels the timer when the plugin returns with
                                                                        // BACK_CODE.
                                                                        timer = new Timer();
                                                                        timer.schedule(new TimerTask() {
                                                                            @Override
                                                                            public void run() {
                                                                                Message message = new Message();
                                                                                message.what = 0;
                                                                                message.obj = sharedPreferences.getString("PRODUCT", "");
                                                                                statusHandler.sendMessage(message);
                                                                            }
                                                                        }, 500, 5 * 1000);

                                                                    }
                                                                });

                                                            }
                                                            break;
                                                        case R.id.upload_cancel:
                                                            dropPopupWindows.dismiss();
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            });
                                            // The popup is anchored at the bottom centre of the
                                            // host activity's devices view, raised by 1.2 times
                                            // the static height on HomeActivity.
                                            dropPopupWindows.showAtLocation((View) HomeActivity.homeActivity.deviceFragment.getActivity().findViewById(R.id.devices), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (HomeActivity.height * 1.2));
                                            // Clearing the field on dismiss is what lets the null
                                            // check above rebuild the popup on the next click.
                                            dropPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                                @Override
                                                public void onDismiss() {
                                                    if (dropPopupWindows != null) {
                                                        dropPopupWindows = null;
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Network errors, cancellation and completion are not handled, so a
                            // failed status query shows no popup and no message.
                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {

                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    } else {
                        // BLE path for every other model: a single connecting dialog is shown,
                        // then a connection to the saved address is requested.
                        if (configDialog == null) {
                            configDialog = new NewDialog(getActivity(), R.style.dialog, 103, "设备连接中");
                            configDialog.show();
                            configDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // Pressing back while connecting stops any scan, disconnects
                                    // the address, and closes both the popup and the dialog.
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {//监听返回键点击事件
                                        if (mBluetoothClient != null) {
                                            mBluetoothClient.stopSearch();
                                            mBluetoothClient.disconnect(address);
                                        }
                                        if (dropPopupWindows != null) {
                                            dropPopupWindows.dismiss();
                                            dropPopupWindows = null;
                                        }
                                        if (configDialog != null) {
                                            configDialog.dismiss();
                                            configDialog = null;
                                        }
                                    }
                                    // Returning false leaves the back key to the dialog's own
                                    // default handling as well.
                                    return false;
                                }
                            });
                        }
                        // code 0 means connected and -1 means failed; any other code leaves the
                        // dialog open.
                        mBluetoothClient.connect(address, new BleConnectResponse() {
                            @Override
                            public void onResponse(int code, BleGattProfile data) {
                                Log.i("BLUETOOTHCLIENT_CONNECT", "onResponse: " + code);
                                Log.i("BLUETOOTHCLIENT_CONNECT", "onClick: 1     " + mBluetoothClient.getConnectStatus(address));
                                if (code == 0) {
                                    Log.i("BLUETOOTHCLIENT_CONNECT", "onResponse: Success");
                                    if (mBluetoothClient != null) {
                                        mBluetoothClient.stopSearch();
                                        if (configDialog != null) {
                                            configDialog.dismiss();
                                            configDialog = null;
                                        }
                                        // After connecting, a popup lets the user pick the
                                        // on-screen controller or VR control.
                                        if (dropPopupWindows == null) {
                                            dropPopupWindows = new DropPopupWindows(getActivity(), R.layout.popup_layout, "选择控制方式", "操作界面控制", "VR控制", "取消", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    switch (v.getId()) {
                                                        case R.id.popup_first_btn:
                                                            if (mBluetoothClient != null) {
                                                                // Notifications are turned off before the controller
                                                                // screen opens, and the chosen name and address are
                                                                // saved again for next time.
                                                                mBluetoothClient.unnotify(address, bleServiceUUID, readCharacterUUID, new BleUnnotifyResponse() {
                                                                    @Override
                                                                    public void onResponse(int code) {
                                                                        Log.i("BLUETOOTHCLIENT_CONNECT", "onResponse: " + code);
                                                                    }
                                                                });
                                                            }
                                                            Intent intent = new Intent(getActivity(), DeviceControllerActivity.class);
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("NAME", name);
                                                            bundle.putString("ADDRESS", address);
                                                            intent.putExtras(bundle);
                                                            sharedPreferenceseditor.putString("NAME", name);
                                                            sharedPreferenceseditor.putString("ADDRESS", address);
                                                            sharedPreferenceseditor.commit();
                                                            startActivity(intent);
                                                            break;
                                                        case R.id.popup_second_btn:
                                                            // Subscribing to status frames first lets the
                                                            // receiver know whether the chair is powered on
                                                            // before it sends a mode command.
                                                            getDeviceStatus(address, bleServiceUUID, readCharacterUUID);
                                                            sharedPreferenceseditor.putString("NAME", name);
                                                            sharedPreferenceseditor.putString("ADDRESS", address);
                                                            sharedPreferenceseditor.commit();
                                                            // Picks the label list by model; RT6880 reuses the
                                                            // RT5860 labels. A name that none of these branches
                                                            // match, for example RT8900, opens no plugin.
                                                            if (name.equals("RT7706") | name.equals("RT7708")) {
                                                                toZenraLia(1, -1, mode_nine_7708);
                                                            } else if (name.equals("RT7700")) {
                                                                toZenraLia(1, -1, mode_six_7700);
                                                            } else if (name.equals("RT8580")) {
                                                                toZenraLia(1, -1, mode_aiui_8580);
                                                            } else if (name.equals("RT5860")) {
                                                                toZenraLia(1, -1, mode_nine_5860);
                                                            } else if (name.equals("RT6880")) {
                                                                toZenraLia(1, -1, mode_nine_5860);
                                                            } else if (name.equals("RT8600S")) {
                                                                toZenraLia(1, -1, mode_nine_8600);
                                                            }
                                                            break;
                                                        // Cancel drops the BLE link before closing the
                                                        // popup.
                                                        case R.id.upload_cancel:
                                                            if (mBluetoothClient != null) {
                                                                mBluetoothClient.disconnect(address);
                                                            }
                                                            dropPopupWindows.dismiss();
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            });
                                            dropPopupWindows.showAtLocation((View) HomeActivity.homeActivity.deviceFragment.getActivity().findViewById(R.id.devices), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (HomeActivity.height * 1.2));
                                            dropPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                                @Override
                                                public void onDismiss() {
                                                    // Any dismissal while the activity is not finishing,
                                                    // including the one onStart makes, disconnects the
                                                    // chair and clears the popup field.
                                                    if (!getActivity().isFinishing()) {
                                                        if (dropPopupWindows != null) {
                                                            if (mBluetoothClient != null) {
                                                                mBluetoothClient.disconnect(address);
                                                            }
                                                            dropPopupWindows.dismiss();
                                                            dropPopupWindows = null;
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } else if (code == -1) {
                                    Log.i("BLUETOOTHCLIENT_CONNECT", "onResponse: Failed");
                                    if (configDialog != null) {
                                        configDialog.dismiss();
                                        configDialog = null;
                                    }
                                    // A failed connect closes the dialog and shows a toast; the
                                    // card keeps its paired state.
                                    Toast.makeText(getActivity(), "连接失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    break;
                // The trash button asks for confirmation. Confirming removes the saved chair from
                // preferences and the static fields, resets the card, and tells HomeActivity to
                // show the empty background.
                case R.id.imageview_del_btn:
                    //删除设备
                    new NewDialog(getActivity(), R.style.dialog, 101, "确认要移除按摩椅设备？", "提示", "取消", "确认", new NewDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                sharedPreferenceseditor.remove("ADDRESS");
                                sharedPreferenceseditor.remove("NAME");
                                sharedPreferenceseditor.commit();
                                name = "";
                                address = "";
                                imageViewfirst.setImageResource(R.drawable.kong);
                                imageViewsecound.setVisibility(View.GONE);
                                imageview_del_btn.setVisibility(View.INVISIBLE);
                                // Same 9000 message that setImageview sends, here carrying the
                                // empty background drawable.
                                Message message = HomeActivity.homeActivity.handler.obtainMessage();
                                message.what = 9000;
                                message.arg1 = R.drawable.b_empty;
                                HomeActivity.homeActivity.handler.sendMessage(message);
                                dialog.dismiss();
                            } else {
                                // Cancelling only hides the trash button again.
                                imageview_del_btn.setVisibility(View.INVISIBLE);
                                dialog.dismiss();
                            }
                        }
                    }).show();

                    break;
                // Second card button: with Bluetooth on it drops the BLE link, then either hides a
                // visible trash button or opens a new device search; with Bluetooth off it turns
                // it on.
                case R.id.imagesecoundbutton:
                    //连接按钮删除按钮都可用时应该隐藏删除按钮
                    if (mBluetoothAdapter != null) {
                        if (mBluetoothAdapter.isEnabled()) {
                            if (mBluetoothClient != null) {
                                mBluetoothClient.disconnect(address);
                            }
                            if (imageview_del_btn.getVisibility() == View.VISIBLE) {
                                //移除(垃圾箱按钮可见)
                                imageview_del_btn.setVisibility(View.INVISIBLE);
                            } else {
                                if (configDialog != null) {
                                    configDialog.dismiss();
                                    configDialog = null;
                                }
                                // The static reference to a previous search screen is cleared
                                // before a new one is started.
                                if (FoundDeviceActivity.foundDeviceActivity != null) {
                                    FoundDeviceActivity.foundDeviceActivity = null;
                                }
                                Intent intent = new Intent(getActivity(), FoundDeviceActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            mBluetoothAdapter.enable();
                        }
                    }
                    break;
                // Taps on the mask layer or the weather card only hide a visible trash button.
                case R.id.mask_percentRelativelayout:
                    if (imageview_del_btn.getVisibility() == View.VISIBLE) {
                        //移除(垃圾箱按钮可见)
                        imageview_del_btn.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.linear_weather:
                    if (imageview_del_btn.getVisibility() == View.VISIBLE) {
                        //移除(垃圾箱按钮可见)
                        imageview_del_btn.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
            }
        }
    }

    /**
     * A long press on the card shows or hides the trash button, but only while a chair is paired,
     * that is, while the second image is visible.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.added_devices:
                Log.i("imageview_del", "onLongClick: ");
                if (imageViewsecound.getVisibility() == View.VISIBLE) {
                    if (imageview_del_btn.getVisibility() == View.VISIBLE) {
                        //隐藏
                        imageview_del_btn.setVisibility(View.INVISIBLE);
                    } else {
                        //显示
                        imageview_del_btn.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
        }
        // Returning true consumes the long press, so the same gesture does not also fire onClick.
        return true;
    }

    /**
     * Reloads the paired chair each time the fragment resumes so a pairing saved by another screen
     * shows up on the card.
     */
    @Override
    public void onResume() {
        super.onResume();
        name = sharedPreferences.getString("NAME", "");
        address = sharedPreferences.getString("ADDRESS", "");
        Log.i("sdsdsae12r", "onResume: " + name);
        Log.i("sdsdsae12r", "onResume: " + address);
        // Only refreshes the card when both values are present; if they are now empty, the card is
        // not reset here.
        if (!name.isEmpty() && !address.isEmpty()) {
            setImageview(true);
        }
    }

    @Override
    public void onStart() {
        // The popup is dismissed before super.onStart, and that dismissal runs the popup's dismiss
        // listener.
        if (dropPopupWindows != null) {
            dropPopupWindows.dismiss();

        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Only request code 1001 is matched, and that case only logs the counts; no permission result
     * changes state.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 1001:
                    Log.i("requestpermission", "onRequestPermissionsResult: " + requestCode);
                    Log.i("requestpermission", "onRequestPermissionsResult: " + permissions.length);
                    Log.i("requestpermission", "onRequestPermissionsResult: " + grantResults.length);
                    break;
                default:
                    break;
            }
        }
    }

    // 摄像头权限判断
    private void doNext(int requestCode, int[] grantResults) {
        // Expects at least one result when requestCode is 1. A denied camera permission shows a
        // toast and calls GLPanoView.finish().
        if (requestCode == 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getContext(), "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_LONG).show();
            GLPanoView.finish();
        }
    }

    //OSS图片
    private void downloadOSSClient(String bucketName, String headId) {
        // Client settings: 10-second connect and socket timeouts, up to 5 concurrent requests, and
        // up to 2 retries after a failure.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(10 * 1000); // 连接超时
        conf.setSocketTimeout(10 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSSLog.enableLog();


        String bycloud_url = "https://cloud.vendor.example/api/bigdata/cloud/v1.3/users/sts";

        // First fetches temporary STS credentials, then uses them to download the object named
        // headId from the given bucket, decodes it to a Bitmap, and saves it on a background
        // thread.
        httpUtils.send(HttpRequest.HttpMethod.GET, bycloud_url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Gson gson = new GsonBuilder().create();
                Log.i("trteysh", "onSuccess: " + responseInfo);
                // The body is parsed into OSSAccess; the credentials object in it must be present
                // to build the provider.
                if (responseInfo.result != null){
                    //存放临时STS信息的model
                    OSSAccess ossAccess = gson.fromJson(responseInfo.result, OSSAccess.class);
                    //根据临时STS创建凭证
                    OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossAccess.getCredentials().getAccessKeyId(), ossAccess.getCredentials().getAccessKeySecret(), ossAccess.getCredentials().getSecurityToken());
                    // The client is created against the Shanghai region endpoint with the settings
                    // above.
                    OSS oss = new OSSClient(getActivity(), "https://oss-cn-shanghai.aliyuncs.com", credentialProvider, conf);
                    // 构造下载文件请求
                    GetObjectRequest get = new GetObjectRequest(bucketName, headId);
                    // downBitmap is reset so the saving thread never writes a bitmap left over
                    // from an earlier download.
                    downBitmap = null;
                    // The image is saved under the app's private files directory, in a Heads
                    // folder.
                    final String heads = getActivity().getFilesDir().getAbsolutePath() + "/Heads";
                    final OSSAsyncTask<GetObjectResult> task = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                        @Override
                        public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                            Log.d("网络更新", "下载成功");
                            // 请求成功
                            InputStream inputStream = result.getObjectContent();
                            // decodeStream returns null when the bytes are not an image, and the
                            // saving thread then skips the write.
                            downBitmap = BitmapFactory.decodeStream(inputStream);
                            Log.i("trteysh", "onSuccess: "+downBitmap);
                            sharedPreferenceseditor.putBoolean("isUpdated", true);
                            sharedPreferenceseditor.commit();
                            // 将输入流关闭
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        }
                    });
                    // 等待下载完成并保存, off the main thread
                    new Thread() {
                        @Override
                        public void run() {
                            // Blocks this helper thread, not the UI thread, until the download
                            // task completes; the bitmap is then saved named by the login token.
                            task.waitUntilFinished();
                            Log.i("trteysh", "onSuccess: "+downBitmap);
                            if (downBitmap != null) {
                                UploadUtils.savePhoto(downBitmap, heads, sharedPreferences.getString("token", ""));
                            }
                        }
                    }.start();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * 检测手机端是否有网络
     */
    public boolean isNetWorkOn() {
        // Needs both an active network and a successful ping; ping runs an external process, so
        // this call blocks the calling thread.
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        /**获得网络连接信息**/
        NetworkInfo nwfinfo = manager.getActiveNetworkInfo();
        return nwfinfo != null && ping();
    }

    /**
     * 通过 Ping 百度检测是否有网络
     */
    public static boolean ping() {
        // Runs one system ping to a public host and returns true only when the process exits with
        // status 0; IO errors and interruption return false.
        String result = null;
        try {
            String ip = "www.baidu.com";// ping 的地址
            // -c 1 sends one packet and -w 100 sets the overall deadline for the ping run.
            Process p = Runtime.getRuntime().exec("ping -c 1 -w 100 " + ip);// ping网址1次
            // 读取ping的内容
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            // All output is read before waitFor so the process cannot stall on a full output pipe.
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            Log.i("TTT", "result content : " + stringBuffer.toString());
            in.close();
            // ping的状态
            int status = p.waitFor();
            p.destroy();
            if (status == 0) {
                result = "successful~";
                return true;
            } else {
                result = "failed~ cannot reach the IP address";
            }
        } catch (IOException e) {
            result = "failed~ IOException";
        } catch (InterruptedException e) {
            result = "failed~ InterruptedException";
        } finally {
            Log.i("TTT", "result = " + result);
        }
        return false;
    }

    /**
     * 判断是否是二维码
     */
    public boolean isQrcode(String url) {

        // A case-sensitive prefix test; a null url throws.
        return url.startsWith("http://vendor.example/t/");
    }


    private Toast toast;

    /**
     * Shows text in one shared custom toast. The Toast is created on the first call with that
     * call's context, and later calls only change its text and show it again.
     */
    public void toastFrame(Context context, String text) {
        // Inflate the Layout
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        // Initialize Toast
        if (toast == null) {
            // Centred, short duration, with the inflated layout as its view; these settings apply
            // only when the toast is first created.
            toast = new Toast(context);
            toast.setView(layout);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        // Set Toast Text
        TextView plaint_text = (TextView) toast.getView().findViewById(R.id.plaint_text);
        // The text view is looked up from the cached toast's own view, so each call updates the
        // toast that is actually shown.
        plaint_text.setText(text);
        toast.show();
    }

    /**
     * A 90-second countdown with one-second ticks that do nothing; only the end matters.
     */
    CountDownTimer downTimer = new CountDownTimer(90 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            //倒计时结束后重置扫描状态
            sharedPreferenceseditor.putBoolean("isScanned", false);
            // When the countdown ends, isScanned is set back to false and committed.
            sharedPreferenceseditor.commit();
        }
    };

    /**
     * Opens the VR plugin activity with the connection state (0 offline, 1 connected), the mode
     * labels, and the starting index (-1 from every caller here).
     */
    public void toZenraLia(int state, int mSelected, String[] data) {
        Intent intent_zenraLia = new Intent(getContext(), MainActivity.class);
        intent_zenraLia.putExtra("connectStatus", state);
        intent_zenraLia.putExtra("modeData", data);
        intent_zenraLia.putExtra("modeIndex", mSelected);
        // BACK_CODE lets onActivityResult cancel polling and drop the BLE link when the plugin
        // closes.
        startActivityForResult(intent_zenraLia, BACK_CODE);
    }

    /**
     * Sends the plugin action with state and index and no receiver permission; StatusHandler uses
     * it with state 0 to tell the plugin that the chair went offline.
     */
    public void sendVRBroadcast(int state, int mSelected) {
        Intent intent = new Intent();
        intent.putExtra("connectStatus", state);
        intent.putExtra("modeIndex", mSelected);
        intent.setAction(CYVETO_BROADCAST_ACTION);
        getActivity().sendBroadcast(intent);
    }


    @SuppressLint("ResourceType")
    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.i("DeviceFragment", "onHiddenChanged: " + hidden);
        Log.i("DeviceFragment", "onHiddenChanged: " + getActivity());
        Log.i("DeviceFragment", "onHiddenChanged: " + context);
        Log.i("DeviceFragment", "onHiddenChanged: " + fragment);
        super.onHiddenChanged(hidden);
        // Showing the fragment turns Bluetooth on if it is off; hiding it stops any running BLE
        // scan.
        if (!hidden) {
            //显示时打开蓝牙
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
        } else {
            if (mBluetoothClient != null) {
                mBluetoothClient.stopSearch();
            }
        }
    }

    /**
     * Only logs the visibility hint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("DeviceFragment", "setUserVisibleHint: " + isVisibleToUser);
    }


    @Override
    public void onPause() {
        super.onPause();
        // A BLE scan is stopped whenever the fragment pauses.
        if (mBluetoothClient != null) {
            mBluetoothClient.stopSearch();
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Sets the whole window's alpha; 1.0 is fully opaque and lower values let content behind
        // show through.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * The one popup shown by either connect path; null means none is showing, and dismiss
     * listeners set it back to null.
     */
    public DropPopupWindows dropPopupWindows;

    /**
     * super is not called, so nothing about this fragment is saved for recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不保存Fragment的状态
    }

    // 查询设备状态
    public void getDeviceStatus(final String connectedAddress, final UUID bleServiceUUID, final UUID readCharacterUUID) {
        // Subscribes to status frames. A frame is accepted only if it starts with SOI and the
        // checksum byte right before the first EOI matches; then its low nibble at index 7 sets
        // the power state that CyveToReceiver reads.
        mBluetoothClient.notify(connectedAddress, bleServiceUUID, readCharacterUUID, new BleNotifyResponse() {
            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {

                if (value == null || value.length == 0)
                    return;

                // Frames not starting with SOI are dropped.
                int startNo = value[0] & 0xFF;
                if (startNo == BluetoothTransfer.SOI) {
                    isStart = true;
                } else {
                    return;
                }
                boolean isvalidCmd = false;
                int cmdLen = 0;
                // At most 128 bytes are scanned even if a longer notification arrives.
                int bufferLen = Math.min(COMMAND_BUFFER_LEN, value.length);
                for (int i = 1; i < bufferLen; i++) {
                    // The checksum is the byte just before the first EOI found from index 1; if no
                    // EOI appears within the scanned bytes, the frame is rejected.
                    if ((value[i] & 0xFF) == BluetoothTransfer.EOI) {
                        Log.d("数据", "校验和 接收值" + value[i - 1]);
                        //初始化校验和的结果
                        byte calculateTheSum = 0;
                        // The byte sum wraps modulo 256 because compound assignment narrows it
                        // back to byte.
                        for (int j = 1; j < i - 1; j++) {
                            calculateTheSum += value[j] & 0xFF;
                        }
                        //校验和：0～0x7F中值，数据和取反<=0x7F取低7bit;
                        calculateTheSum = (byte) (~calculateTheSum & 0x7F);
                        // Worked case: bytes 0x10 and 0x20 sum to 0x30; ~0x30 & 0x7F = 0x4F, so
                        // the byte before EOI must be 0x4F. The result is always 0–127, so a
                        // checksum byte with its high bit set never matches.
                        Log.d("数据", "校验和 计算值" + calculateTheSum);
                        if (calculateTheSum == value[i - 1]) {
                            isvalidCmd = true;
                        }
                        // Only the first EOI counts; the scan stops there whether or not the
                        // checksum matched.
                        break;
                    }
                    cmdLen++;
                }


                if (!isvalidCmd)
                    return;

                // Byte 13 is read below, so valid frames of 13 bytes or fewer are ignored.
                if (value.length <= 13)
                    return;

                Log.d("数据状态", "当前按摩模式" + (value[13] >> 2 & 0x0F));
                System.out.println("当前运行状态" + (value[7] & 0x0F));
                // Low nibble 0 means off; 2 and 3 mean on. 5 and any other value leave isPowerOn
                // and bPower as they were.
                switch (value[7] & 0x0F) {
                    case 0X00:
                        Log.i("werfvbgt", "onNotify: 0");
                        bluetoothTransfer.bPower = 0;
                        bluetoothTransfer.isPowerOn = false;
                        break;
                    case 0X02:
                        Log.i("werfvbgt", "onNotify: 1");
                        bluetoothTransfer.bPower = 1;
                        bluetoothTransfer.isPowerOn = true;
                        break;
                    case 0X03:
                        Log.i("werfvbgt", "onNotify: 3");
                        bluetoothTransfer.isPowerOn = true;
                        bluetoothTransfer.bPower = 1;
                        break;
                    case 0X05:
                    default:
                        Log.i("werfvbgt", "onNotify: " + (value[7] & 0x0F));
                        break;

                }

            }

            @Override
            public void onResponse(int code) {

            }
        });
    }


    /**
     * 设置按摩模式
     */
    public void setMassageMode(boolean isPowerOn, final String currentDeviceAddress, int modeIndex, UUID bleServiceUUID, UUID writeCharacterUUID) {
        // Builds one command frame through clsUnit and writes it to the chair. When power is off,
        // it always sends the power-switch key. When on, the model and index choose the key,
        // matching the label lists passed to the plugin.
        byte[] mode = null;
        if (isPowerOn) {
            // RT7700 has six auto modes at indexes 0–5 and power at 6, matching the seven-entry
            // mode_six_7700.
            if (name.contains("RT7700")) {
                switch (modeIndex) {
                    case 0:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_0);
                        break;
                    case 1:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_1);
                        break;
                    case 2:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_2);
                        break;
                    case 3:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_3);
                        break;
                    case 4:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_4);
                        break;
                    case 5:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_5);
                        break;
                    case 6:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_POWER_SWITCH);
                        break;
                    default:
                        break;
                }
            } else if (name.contains("RT8580") | name.contains("RT8600S") | name.contains("RT5860") | name.contains("RT6880")) {
                switch (modeIndex) {
                    case 0:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_0);
                        break;
                    case 1:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_1);
                        break;
                    case 2:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_2);
                        break;
                    case 3:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_3);
                        break;
                    case 4:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_4);
                        break;
                    case 5:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_5);
                        break;
                    case 6:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_6);
                        break;
                    case 7:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_7);
                        break;
                    case 8:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_8);
                        break;
                    case 9:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_POWER_SWITCH);
                        break;
                    default:
                        break;
                }
            } else if (name.contains("RT7706") | name.contains("RT7708") | name.contains("RT7800")) {
                switch (modeIndex) {
                    case 0:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_0);
                        break;
                    case 1:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_1);
                        break;
                    case 2:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_2);
                        break;
                    case 3:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_3);
                        break;
                    case 4:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_4);
                        break;
                    case 5:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_5);
                        break;
                    case 6:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_6_1);
                        break;
                    case 7:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_7_1);
                        break;
                    case 8:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_CHAIR_AUTO_8_1);
                        break;
                    case 9:
                        mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_POWER_SWITCH);
                        break;
                    default:
                        break;
                }
            }
        } else {
            // The same power-switch key is sent here, so this command relies on the chair treating
            // it as a toggle.
            mode = clsUnit.getData((byte) BluetoothTransfer.H10_KEY_POWER_SWITCH);
        }
        // Callers pass indexes 0–9, or 0–6 for RT7700; mode is only filled for those indexes and
        // for the model names matched above.
        mBluetoothClient.write(currentDeviceAddress, bleServiceUUID, writeCharacterUUID, mode,
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        Log.i("CyveToVr_____", "onResponse: " + code);
                    }
                });
    }

    @Override
    public void onDestroy() {
        Log.i("Device_fragment_ceishi", "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.i("Device_fragment_ceishi", "onDestroyView: ");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.i("Device_fragment_ceishi", "onDetach: ");
        super.onDetach();
        // Unregisters the receiver that onCreate registered; it runs after super.onDetach through
        // getContext().
        getContext().unregisterReceiver(mReceiver);
    }

    /**
     * 获取升级的网络版本
     *
     * @param url 新版本信息升级url
     */
    private void getNetVersion(String url) {
        // Fetches version info and stores the version, description and download url in
        // Updateutil's static fields. The comparison with the installed version happens in
        // onFinished.
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //请求成功
                JSONObject json;
                try {
                    json = new JSONObject(result);

                    //升级接口可以获取升级的版本和更新的描述
                    JSONObject data = json.getJSONObject("data");
                    // version and description come from the nested data object, while the download
                    // url is a top-level field.
                    Updateutil.Netversion = data.getString("version");
                    Updateutil.Netdescription = data.getString("description");
                    //升级接口可以获取获取下载链接
                    Updateutil.Neturl = json.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //请求失败
                Toast.makeText(getActivity(), R.string.soft_update_wangluo, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                //请求取消
                Toast.makeText(getActivity(), R.string.soft_update_wangluo, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error and cancel alike. It compares only when all
                // three static fields are non-empty, so after a failed request it may still use
                // values kept from an earlier successful call.
                if (!TextUtils.isEmpty(Updateutil.Neturl) && !TextUtils.isEmpty(Updateutil.Netdescription) && !TextUtils.isEmpty(Updateutil.Netversion)) {
                    if (Updateutil.isUpdate(Updateutil.Netversion, Updateutil.getVersionCode(getActivity()))) {
                        //提示有新版本，以及展示更新的内容
                        Updateutil.showNoticeDialog(getActivity());
                    } else {
                        //没有新版本的提示
                        Toast.makeText(getActivity(), R.string.soft_update_no, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }


    /**
     * 回调函数
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes 1001 and 22 are tested before request codes, so a result carrying one of
        // those codes is handled that way whatever request started it.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1001) {
            // Pairing result: a non-empty name is saved, and the card is refreshed with the
            // returned name.
            String sname = data.getStringExtra("NAME");
            if (!TextUtils.isEmpty(sname)) {
                //获取从无线配对界面传过来的设备名称，并改变imageview
                sharedPreferenceseditor.putString("NAME", sname);
                sharedPreferenceseditor.commit();
            }
            //原来的name 不等于 无线配网界面传过来的name
            if (name != sname) {
                name = sname;
                //修改图标(按照名称修改)
                setImageview(true);
            }
        } else if (requestCode == BACK_CODE) {
            //当前用户从魔镜界面返回退出
            if (timer != null) {
                //取消轮询
                timer.cancel();
            }
            //当前有连接的蓝牙服务，手动断开连接
            if (null != HomeActivity.mBluetoothClient && !sharedPreferences.getString("ADDRESS", "").equals("")) {
                // Polling was cancelled above; the chair at the saved address is disconnected,
                // then notifications for it are turned off.
                HomeActivity.mBluetoothClient.disconnect(sharedPreferences.getString("ADDRESS", ""));
                HomeActivity.mBluetoothClient.unnotify(sharedPreferences.getString("ADDRESS", ""), bleServiceUUID, readCharacterUUID, new BleUnnotifyResponse() {
                    @Override
                    public void onResponse(int code) {

                    }
                });
            }
        } else if (requestCode == 1285) {
            //从界面回来，检测网络定位权限是否开启
            if (HomeActivity.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Back from location settings: if the network provider is now on, the permission
                // check runs again and fetches weather; otherwise the refresh ends with a toast.
                WeatherPermission(HomeActivity.locationManager);
                Log.i("ceishi+++++", "onActivityResult: 回调中调用天气接口");
            } else {
                //结束刷新动画
                if (ptrClassicFrameLayout != null) {
                    ptrClassicFrameLayout.refreshComplete();
                }
                Toast.makeText(getActivity(), "请检查手机位置信息是否开启", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 8170) {
            // Closes and clears newDialog.
            if (newDialog != null) {
                newDialog.dismiss();
                newDialog = null;
            }
        } else if (resultCode == 22) {
            // Result code 22 fetches the signed-in user's profile with the saved token and stores
            // the name, address, login type and avatar path, then downloads the avatar if one is
            // set.
            Log.i("trytttttt", "onActivityResult: ");
            com.lidroid.xutils.http.RequestParams users_params = new com.lidroid.xutils.http.RequestParams();
            users_params.addHeader("access-token", sharedPreferences.getString("token", ""));
            httpUtils.send(HttpRequest.HttpMethod.GET, CHECKUSER, users_params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String res = responseInfo.result;
                    Log.d("用户信息", res + "");
                    Gson gson = new GsonBuilder().create();
                    //存放用户信息的model
                    UserInformation userInformation = gson.fromJson(res, UserInformation.class);
                    // A null error marks success; nothing is saved when the server returns an
                    // error.
                    if (userInformation.getError() == null) {
                        Log.i("login_activity", "onSuccess 回调: " + userInformation.getData());
                        //用户头像
                        sharedPreferenceseditor.putString("icon_path", getActivity().getFilesDir()
                                .getAbsolutePath() + "/Heads/" + sharedPreferences.getString("token", "") + ".png");

                        //用户名
                        if (userInformation.getData().getName() == null) {
                            // Missing name or address fields are stored as empty strings.
                            sharedPreferenceseditor.putString("user_name", "");
                        } else {
                            sharedPreferenceseditor.putString("user_name", userInformation.getData().getName().toString());
                        }
                        //用户地址
                        if (userInformation.getData().getAddress() == null) {
                            sharedPreferenceseditor.putString("address", "");
                        } else {
                            sharedPreferenceseditor.putString("address", userInformation.getData().getAddress().toString());
                        }
                        //登录类型
                        if (userInformation.getData().isPhone_checked()) {
                            sharedPreferenceseditor.putString("login_type", getString(R.string.login_type));
                        }
                        Log.i("asgfasdhasfafs00", "onSuccess: " + userInformation.getData().getUrl_head_pic());
                        // The download runs only when the avatar field is neither null nor the
                        // literal string "null".
                        if (userInformation.getData().getUrl_head_pic() != null) {
                            Log.d("用户头像信息", "用户还未上传过头像");
                            Log.i("asgfasdhasfafs11", "onSuccess: " + userInformation.getData().getUrl_head_pic());
                            //从OSS下载用户头像
                            if (!userInformation.getData().getUrl_head_pic().equals("null")) {

                                // The token doubles as the object key in the avatar bucket.
                                downloadOSSClient(BUCKETNAME, sharedPreferences.getString("token", ""));
                            }

                        }
                        // One commit writes every profile field queued above.
                        sharedPreferenceseditor.commit();

                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(getActivity(), "获取用户信息失败", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }


    /**
     * Runs the RT8610S status poll. Each message 0 carries the product id; when the server reports
     * status "0", the plugin gets the offline broadcast.
     */
    public class StatusHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.d("调试 ", "每间隔5S轮询一次设备状态");
                    Log.i("调试 ", "每间隔5S轮询一次设备状态");
                    com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
                    params.addHeader("access-token", HintActivity.token);
                    //获取设备状态 轮询
                    String url = requestUrl + msg.obj + "/status";
                    System.out.println("设备状态" + msg.obj);
                    // requestUrl + id + "/status", sent with the token from HintActivity.
                    utils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String res = responseInfo.result;
                            Gson gson = new GsonBuilder().create();
                            //存放Devices Status
                            DevicesStatus devicesStatus = gson.fromJson(res, DevicesStatus.class);
                            // Only the offline state is acted on; online replies and failures
                            // change nothing.
                            if (devicesStatus.getDevice().getStatus().equals("0")) {
                                sendVRBroadcast(0, -1);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {

                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 接收暴风VR的广播
     */
    public class CyveToReceiver extends BroadcastReceiver {

        /**
         * Handles a mode choice from the VR plugin. The RT8610S turns the index into a named scene
         * sent by HTTP; other models get a BLE frame, with power switched on first if the last
         * status frame said off.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The intent must carry extras; a missing modeIndex key reads as 0.
            int modeIndex = intent.getExtras().getInt("modeIndex");
            if (action.equals(CYVETO_VR_ACTION)) {
                if (name.equals("RT8610S")) {
                    String mode = null;
                    // The indexes match the order of mode_aiui, with 9 meaning stop; an index
                    // outside 0–9 leaves mode null.
                    switch (modeIndex) {
                        //运动模式
                        case 0:
                            mode = "sport";
                            break;
                        //椅上瑜伽
                        case 1:
                            mode = "yoga_chair";
                            break;
                        //休憩促眠
                        case 2:
                            mode = "sleep";
                            break;
                        //工作减压
                        case 3:
                            mode = "work";
                            break;
                        case 4:
                            mode = "focus_shoulder";
                            break;
                        case 5:
                            mode = "focus_waist";
                            break;
                        case 6:
                            mode = "president";
                            break;
                        case 7:
                            mode = "queen";
                            break;
                        case 8:
                            mode = "spa_mind";
                            break;
                        case 9:
                            mode = "stop";
                            break;
                        default:
                            break;
                    }
                    // The HTTP call is started on a separate StartDevice thread.
                    StartDevice startDevice = new StartDevice(mode);
                    startDevice.start();

                } else {
                    Log.d("数据状态", "是否开机" + bluetoothTransfer.isPowerOn);
                    // isPowerOn changes only when getDeviceStatus handles a frame. Before any
                    // frame arrives it keeps whatever value BluetoothTransfer starts with.
                    if (!bluetoothTransfer.isPowerOn) {
                        //需要启动再操作
                        setMassageMode(false, sharedPreferences.getString("ADDRESS", ""), -1, bleServiceUUID, writeCharacterUUID);
                        // Worked case: index 3 while off sends the power key now, then MyHandler
                        // sends the index-3 mode 600 ms later.
                        MyHandler mHandler = new MyHandler();
                        Message message = new Message();
                        message.arg1 = modeIndex;
                        mHandler.sendMessageDelayed(message, 600);
                    } else {
                        setMassageMode(true, sharedPreferences.getString("ADDRESS", ""), modeIndex, bleServiceUUID, writeCharacterUUID);
                    }
                }
            }
        }
    }

    /**
     * Delivers the delayed mode command. The handler is created on the thread that runs onReceive
     * and sends setMassageMode with power on for the index in arg1.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int index = msg.arg1;
            setMassageMode(true, sharedPreferences.getString("ADDRESS", ""), index, bleServiceUUID, writeCharacterUUID);
        }
    }

    /**
     * Sends one RT8610S scene command: "stop" posts to /stop, and any other mode posts to /start
     * with the scene as attr. mode must not be null.
     */
    public class StartDevice extends Thread {
        private String mode;

        public StartDevice(String mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            Log.d("选择模式", "启动线程开启");
            // "stop" posts with only the token header and no body fields.
            if (mode.equals("stop")) {
                String url = requestUrl + sharedPreferences.getString("PRODUCT", "") + "/stop";
                com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
                params.addHeader("access-token", HintActivity.token);
                utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
            } else {
                //接口1.3 VR控制场景接口
                String url = requestUrl + sharedPreferences.getString("PRODUCT", "") + "/start";
                Log.d("选择模式", "启动线程开启请求域名" + url);
                com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
                params.addHeader("access-token", HintActivity.token);
                // attr carries the scene name; attr_value "set" and the two "none" values fill the
                // remaining body fields.
                params.addBodyParameter("attr", mode);
                //设置或者修改
                params.addBodyParameter("attr_value", "set");
                params.addBodyParameter("position", "none");
                params.addBodyParameter("strength", "none");

                utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("选择模式", responseInfo.result + "");

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
            }
        }
    }

    /**
     * 设备接口地址
     */
    private String requestUrl = "https://web.vendor.example/api/rthome/1.3/devices/";

    /**
     * 请求城市天气
     * */
    private void getNetWorkWeather(String addressname) {
        // The district name is URL-encoded into the city query parameter of the public weather
        // service.
        String url = "https://www.sojson.com/open/api/weather/json.shtml?city=" + android.net.Uri.encode(addressname);
        Log.i("检测+++", "updateWithNewLocation: " + addressname);
        //创建请求参数对象
        RequestParams params = new RequestParams(url);
        Log.i("检测+++", "updateWithNewLocation: " + url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 请求成功
                Log.i("检测+++", "onSuccess: ");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    //判断200请求成功还是201请求失败
                    if (jsonObject.getInt("status") == 200) {
                        // On status 200 the card needs humidity and temperature from data, the
                        // city from the top level, and type and aqi from the first forecast entry.
                        JSONObject SendObject = new JSONObject();
                        JSONObject data = jsonObject.getJSONObject("data");
                        SendObject.put("shidu", data.getString("shidu"));
                        SendObject.put("wendu", data.getString("wendu"));
                        SendObject.put("city", jsonObject.getString("city"));
                        JSONObject forecast = data.getJSONArray("forecast").getJSONObject(0);
                        SendObject.put("type", forecast.getString("type"));
                        SendObject.put("aqi", forecast.getDouble("aqi"));
                        //存储200,和天气
                        sharedPreferenceseditor.putInt("status", 200);
                        // Stores the same values with status 200 so updateWithNewLocation can
                        // serve them for the next five minutes.
                        sharedPreferenceseditor.putString("shidu", data.getString("shidu"));
                        sharedPreferenceseditor.putString("wendu", data.getString("wendu"));
                        sharedPreferenceseditor.putString("city", jsonObject.getString("city"));
                        sharedPreferenceseditor.putString("type", forecast.getString("type"));
                        // The cache keeps aqi truncated to an int, while the live message carries
                        // the full double; both end up as the same band because handleMessage
                        // truncates too.
                        sharedPreferenceseditor.putInt("aqi", ((int) forecast.getDouble("aqi")));
                        sharedPreferenceseditor.commit();
                        // The live result is shown through the same 1002 message as the cached
                        // one.
                        Message message = handler.obtainMessage();
                        message.what = 1002;
                        message.obj = SendObject;
                        handler.sendMessage(message);

                    } else {
                        // Any other status is saved as 201, so the next location result inside
                        // five minutes fetches again instead of using the cache.
                        sharedPreferenceseditor.putInt("status", 201);
                        sharedPreferenceseditor.commit();
                        if (ptrClassicFrameLayout != null) {
                            ptrClassicFrameLayout.refreshComplete();
                        }
                        Toast.makeText(getActivity(), "天气获取失败", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // 请求失败
                Log.i("检测+++", "onError: ");
                if (ptrClassicFrameLayout != null) {
                    ptrClassicFrameLayout.refreshComplete();
                }
                Toast.makeText(getActivity(), "天气请求失败1", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                //请求取消
                Log.i("检测+++", "onCancelled: ");
                if (ptrClassicFrameLayout != null) {
                    ptrClassicFrameLayout.refreshComplete();
                }
                Toast.makeText(getActivity(), "天气请求失败2", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                //请求完成
                Log.i("检测+++", "onFinished: ");
                // onFinished always ends the refresh animation, whatever the outcome.
                if (ptrClassicFrameLayout != null) {
                    ptrClassicFrameLayout.refreshComplete();
                }
            }
        });

    }
}
