/*
 * Runs a BLE search through HomeActivity's shared BluetoothClient and lists devices whose
 * advertised name contains the "name" intent extra. Search callbacks fill deviceslist, which the
 * adapter renders, and each row's view tag carries the name and address that the click handler
 * reads. Tapping a row maps the name to a model code, writes the model and address into
 * DeviceFragment's static fields and shared preferences, and shows a dialog. About 1.5 s later it
 * closes this screen along with any open FoundDeviceActivity and HintActivity. Refresh stops the
 * running search, empties the list and searches again, and stopping the activity stops the search.
 */
package com.rensadex.thome;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.rensadex.thome.Utils.NewDialog;
import com.rensadex.thome.fragments.DeviceFragment;

import java.util.ArrayList;
import java.util.Date;

public class ScanDeviceActivity extends Activity implements View.OnClickListener {

    public static ScanDeviceActivity scanDeviceActivity;
    String TAG = "ScanDeviceActivity";
    Button refresh;//刷新按钮
    TextView textViewFlag;//显示状态
    ScanListViewAdapter scanAdapter;
    ArrayList<BluetoothDevice> deviceslist;
    public String device_name;
    boolean bluetooth_flag;
    /**
     * Static flag set once a device is chosen, readable from other screens.
     */
    public static boolean scan_flag = false;
    String devicesName;
    private TextView questionButton;
    private NewDialog newDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_device);
        // Filter text for the search; with no such extra, no device is listed.
        device_name = getIntent().getStringExtra("name");
        Log.i(TAG, "onCreate: " + device_name);
        listView = (ListView) findViewById(R.id.scan_listview);
        relativeLayoutBack = (RelativeLayout) findViewById(R.id.imageview_back);
        refresh = (Button) findViewById(R.id.scan_refresh);
        textViewFlag = (TextView) findViewById(R.id.text_flag);
        questionButton = (TextView) findViewById(R.id.quesson_button);
        devicesName = getIntent().getStringExtra("name");
        relativeLayoutBack.setOnClickListener(this);
        refresh.setOnClickListener(this);
        questionButton.setOnClickListener(this);
        // Scanning starts here only if HomeActivity already holds a client.
        if (HomeActivity.mBluetoothClient != null)
            BLE_scanDevices(HomeActivity.mBluetoothClient);
        deviceslist = new ArrayList<>();
        scanAdapter = new ScanListViewAdapter(deviceslist);
        listView.setAdapter(scanAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps less than 1000 ms after the last accepted tap are ignored. lastClickTime starts
                // at 0, so the first tap always passes.
                long currentTime = new Date().getTime();
                if (currentTime - lastClickTime > 1000) {//连点保护
                    lastClickTime = currentTime;
                    // Name and address come from the row's Holder, filled in getView.
                    Holder h = (Holder) view.getTag();
                    Log.i("daudhakjsdh", "onItemClick: " + h.name);

                    //连接，存储连接信息
                    if (HomeActivity.mBluetoothClient != null)
                        HomeActivity.mBluetoothClient.stopSearch();
                    // The first substring match wins, checked in this order; a name matching none
                    // leaves DeviceFragment.name and address as they were, and those values are
                    // what get saved.
                    if (h.name.contains("RT5860")) {
                        DeviceFragment.name = "RT5860";
                        DeviceFragment.address = h.address;
                    } else if (h.name.contains("RT7700")) {
                        DeviceFragment.name = "RT7700";
                        DeviceFragment.address = h.address;
                    } else if (h.name.contains("RT7706")) {
                        DeviceFragment.name = "RT7706";
                        DeviceFragment.address = h.address;
                    } else if (h.name.contains("RT7708")) {
                        DeviceFragment.name = "RT7708";
                        DeviceFragment.address = h.address;
                    } else if (h.name.contains("RT8580")) {
                        DeviceFragment.name = "RT8580";
                        DeviceFragment.address = h.address;
                    } else if (h.name.contains("RT8600S")) {
                        DeviceFragment.name = "RT8600S";
                        DeviceFragment.address = h.address;
                    } else if (h.name.contains("RT8610S")) {
                        DeviceFragment.name = "RT8610S";
                        DeviceFragment.address = h.address;
                    } else if (h.name.contains("RT8900")) {
                        DeviceFragment.name = "RT8900";
                        DeviceFragment.address = h.address;
                    } else if (h.name.contains("RT6880")) {
                        DeviceFragment.name = "RT6880";
                        DeviceFragment.address = h.address;
                    }

                    // Saves the choice and empties both VR_ values; commit writes synchronously.
                    DeviceFragment.sharedPreferenceseditor.putString("NAME", DeviceFragment.name);
                    DeviceFragment.sharedPreferenceseditor.putString("ADDRESS", DeviceFragment.address);
                    DeviceFragment.sharedPreferenceseditor.putString("VR_ADDRESS_CODE", "");
                    DeviceFragment.sharedPreferenceseditor.putString("VR_NAME_CODE", "");
                    DeviceFragment.sharedPreferenceseditor.commit();
                    scan_flag = true;//返回首页标志位设置为true
                    //弹出是否连接成功的提示框
                    newDialog = new NewDialog(ScanDeviceActivity.this, R.style.dialog, 104, "连接成功");
                    newDialog.show();

                    // Runs only if newDialog is still set. It closes the dialog unless this
                    // activity is already finishing, finishes the two other flow activities if
                    // still referenced, and then finishes this one.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            if (newDialog != null) {
                                if (!isFinishing()) {
                                    newDialog.dismiss();
                                    newDialog = null;
                                }
                                if (FoundDeviceActivity.foundDeviceActivity != null) {
                                    FoundDeviceActivity.foundDeviceActivity.finish();
                                    FoundDeviceActivity.foundDeviceActivity = null;
                                }
                                if (HintActivity.hintActivity != null) {
                                    HintActivity.hintActivity.finish();
                                    HintActivity.hintActivity = null;
                                }
                                finish();
                            }
                        }
                    }, 1500);
                }
            }
        });
        Log.i("trytrytry____", "onClick: " + this);
    }

    ListView listView;//扫描设备listview
    RelativeLayout relativeLayoutBack;
    private long lastClickTime;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.imageview_back://返回
                finish();
                break;

            // Stops the current search and clears the shown list before a new search starts.
            case R.id.scan_refresh://刷新
                if (HomeActivity.mBluetoothClient != null)
                    HomeActivity.mBluetoothClient.stopSearch();
                deviceslist.clear();
                scanAdapter.notifyDataSetChanged();
                // With no client, asks HomeActivity to update, then scans with whatever client it
                // holds afterwards.
                if (HomeActivity.mBluetoothClient == null)
                    HomeActivity.homeActivity.update();
                BLE_scanDevices(HomeActivity.mBluetoothClient);
                break;

            case R.id.quesson_button:
                startActivity(new Intent(this, ScanDeviceTextActivity.class));
                break;
        }
    }

    private void ScanDevice() {
        if (!HomeActivity.mBluetoothAdapter.isEnabled()) {
            HomeActivity.mBluetoothAdapter.enable();
        }
    }



    @Override
    protected void onStop() {
        // Ends any running search whenever the activity stops.
        if (HomeActivity.mBluetoothClient != null)
            HomeActivity.mBluetoothClient.stopSearch();
        super.onStop();
    }

    //ble扫描
    public void BLE_scanDevices(BluetoothClient mClient) {

        SearchRequest searchRequest = new SearchRequest.Builder()
                .searchBluetoothLeDevice(5000, 3)   // 扫BLE设备3次，每次5s
                .build();
        // Results arrive through the four callbacks below; the start, stop and cancel callbacks
        // only post status text to the UI thread.
        mClient.search(searchRequest, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                Log.i("BluetoothSearch", "onSearchStarted: ");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textViewFlag.setText("正在搜索...");
                    }
                });

            }

            @Override
            public void onDeviceFounded(SearchResult searchResult) {
                Log.i("BluetoothSearch", "onDeviceFounded: ");
                BluetoothDevice device = searchResult.device;
                String deviceName = device.getName();

                // Devices without a name are ignored.
                if (deviceName != null) {
                    // Duplicates are skipped by BluetoothDevice equality, which compares
                    // addresses.
                    if (!deviceslist.contains(device)) {
                        Log.i("asdaszxc111", "onDeviceFounded: "+device_name);
                        Log.i("asdaszxc222", "onDeviceFounded: "+deviceName);
                        // Adds a device only when the filter text is set and contained in its
                        // name, e.g. filter "RT86" accepts "RT8600S".
                        if (null != device_name && !"".equals(device_name) && deviceName.contains(device_name)) {

                            if (null != device.getName()) {
                                Log.i("123qwesds", "onDeviceFounded: "+device.getName());
                                Log.i("123qwesds", "onDeviceFounded: "+device.getAddress());
                                deviceslist.add(device);
                            }

                        }
                    }
                    // Refreshes the list for every named result, whether it was added or not.
                    scanAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSearchStopped() {
                Log.i("BluetoothSearch", "onSearchStopped: ");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textViewFlag.setText("搜索完成");
                    }
                });

            }

            @Override
            public void onSearchCanceled() {
                Log.i("BluetoothSearch", "onSearchCanceled: ");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textViewFlag.setText("搜索完成");
                    }
                });

            }

        });
    }


    class device {
        String name;
        String address;

        public device() {

        }

        public device(String name, String address) {
            this.name = name;
            this.address = address;

        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

    /**
     * Adapter over the same deviceslist the search fills, so additions and clears show after
     * notifyDataSetChanged.
     */
    class ScanListViewAdapter extends BaseAdapter {
        ArrayList<BluetoothDevice> list;
        LayoutInflater layoutInflater;

        public ScanListViewAdapter(ArrayList<BluetoothDevice> list) {
            this.list = list;
            layoutInflater = LayoutInflater.from(ScanDeviceActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are simply positions.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder h;
            // Inflates a row only when none is recycled; after that, the Holder in its tag is
            // reused.
            if (view == null) {
                h = new Holder();
                view = layoutInflater.inflate(R.layout.array_list_device_item, viewGroup, false);
                h.textView = (TextView) view.findViewById(R.id.list_device_iteam);
                view.setTag(h);
            } else {
                h = (Holder) view.getTag();
            }
            String name = list.get(i).getName();

            h.textView.setText(name);
            // Keeps the address and name on the Holder so the click handler can read them from the
            // tapped view.
            h.address = list.get(i).getAddress();
            h.name = name;
            return view;
        }

    }

    /**
     * Per-row cache of the text view and of the device the row currently shows.
     */
    class Holder {
        TextView textView;
        String address;
        String name;
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

}
