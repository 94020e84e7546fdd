/*
 * Drives a full-screen control panel for one Bluetooth LE massage chair chosen by the intent's
 * NAME and ADDRESS extras: onCreate lays out the screen and runs initComponent, which picks a
 * model background, wires the XButtons and builds pop-up option lists each time one is opened.
 * Commands leave through writeMessage, which writes the bytes ClsUnit.getData returns for a
 * one-byte command id; presses reach it through the shared XButton.delegate or through direct
 * click handlers. onResume subscribes readData to the read characteristic, and each validated
 * status frame updates bluetoothTransfer.nChairRunState, which then gates later presses, plus the
 * power switch, zero-gravity picture, remaining time and mode picture. A connect-status listener
 * closes the screen on status 32, and onDestroy unsubscribes.
 */
package com.rensadex.thome;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.rensadex.thome.beans.BluetoothTransfer;
import com.rensadex.thome.beans.Const;
import com.rensadex.thome.controllers.ClsUnit;

import java.util.UUID;

public class DeviceControllerActivity extends Activity {
    /**
     * Upper bound on how far readData scans a notification for the end-of-frame byte; a frame
     * whose end marker is not found within the first 128 bytes, or before the array ends, is
     * treated as invalid.
     */
    private static final int COMMAND_BUFFER_LEN = 128;

    /**
     * Service and write characteristic are written in the Bluetooth base UUID form, while the read
     * characteristic uses a full 128-bit UUID; all three strings are parsed into the UUID fields
     * in initComponent before any read or write uses them.
     */
    private static final String BLE_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String BLE_WRITE_CHARACTER_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    private static final String BLE_READ_CHARACTER_UUID = "0734594a-a8e7-4b1a-a6b1-cd5243059a57";

    /**
     * Parsed forms of the constants above; they stay null until initComponent runs, so readData
     * and writeMessage depend on onCreate having called it first.
     */
    private UUID bleServiceUUID;
    private UUID writeCharacterUUID;
    private UUID readCharacterUUID;
    /**
     * Client created in initComponent and used here for notify, write and unnotify; the
     * connect-status listener is registered on HomeActivity.mBluetoothClient in onCreate, and the
     * back button disconnects through that same shared client.
     */
    BluetoothClient client;
    /**
     * Display metrics from this activity's Resources, whose density onCreate overwrites with a
     * height-based value.
     */
    DisplayMetrics dMetrics;

    /**
     * Root layout whose background initComponent swaps for the picture of the detected model.
     */
    private PercentRelativeLayout percentRelativeLayout;

    private TextView running_time;//运行时间文本
    private ImageView running_img;//运行模式图标
    private Toast toast;               //弹窗

    /**
     * MAC address from the ADDRESS extra; it stays null when the intent carries no extras, in
     * which case onCreate shows a toast instead of registering the listener (only when
     * HomeActivity.mBluetoothClient exists) and onResume skips subscribing.
     */
    private String device_address;

    public boolean isStart;
    public boolean isEnd;
    /**
     * Holds the chair run state decoded from notifications: 0 and 1 come from the low nibble of
     * frame byte 7 being 0 or 1, and 2 covers nibbles 2 and 3. The delegate and the pop-up buttons
     * read it to refuse or allow a press.
     */
    BluetoothTransfer bluetoothTransfer = new BluetoothTransfer();

    /**
     * Model name from the NAME extra; it drives the background, which pop-up lists are built,
     * which 3D command is sent and how status frames are decoded. initComponent and onResume call
     * contains on it without a null check, so the NAME extra must be present.
     */
    private String device_name;
    /**
     * Turns a command byte into the byte array that writeMessage sends to the write
     * characteristic.
     */
    private ClsUnit clsUnit = new ClsUnit();
    /**
     * Builds the full-screen view, then runs initComponent, then registers the status listener.
     * The order matters: findViewById in initComponent needs the content view, and device_address
     * is only filled by initComponent, so registering before it would always see a null address.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("rongtai__123", "onCreate: ");
        // Both window changes must come before setContentView, because Android rejects a window
        // feature request once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
         //设置界面为设备对应的背景图片

        setContentView(R.layout.device_controller);
        // Background root that initComponent recolours per model, so it has to be looked up before
        // initComponent runs.
        percentRelativeLayout= (PercentRelativeLayout) findViewById(R.id.controller_background);
        initComponent(this);
        Resources resources = this.getResources();
        dMetrics = resources.getDisplayMetrics();
        // Replaces density with screen height times PopOverController.DMETRICS_VALUE; for example
        // a 1080-pixel-high screen with a factor of 0.002 would give a density of 2.16. Code that
        // later reads dMetrics.density sees this value instead of the device's own density.
        dMetrics.density = (float) (dMetrics.heightPixels * PopOverController.DMETRICS_VALUE);

        // Registration is skipped entirely when HomeActivity has no client; the address check only
        // runs when a client exists, so a missing address is reported by toast only in that case.
        if(HomeActivity.mBluetoothClient!=null) {
            if (!(device_address == null) && !device_address.equals("")) {
                HomeActivity.mBluetoothClient.registerConnectStatusListener(device_address, statusListener);
            } else {
                Toast.makeText(this, "未获取到设备MAC地址", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //初始化页面组件
    public void initComponent(final Context context) {

        // Creates this screen's BLE client and parses the three UUIDs before anything else,
        // because readData, writeMessage and the click handlers built below all use them.
        client = new BluetoothClient(context);
        bleServiceUUID = UUID.fromString(BLE_SERVICE_UUID);
        writeCharacterUUID = UUID.fromString(BLE_WRITE_CHARACTER_UUID);
        readCharacterUUID = UUID.fromString(BLE_READ_CHARACTER_UUID);


        //获取传过来的设备名称和MAC地址，并对相应的设备改变背景
        Bundle bundle = getIntent().getExtras();
        // Extras are optional; without them device_name and device_address both stay null.
        if(null!= bundle) {
            device_name = (String) bundle.get("NAME");
        }
        // The first matching substring wins, and names containing none of these keep the layout's
        // default background. Substring matching lets a longer name that contains a model string
        // still get its picture, whereas the pop-up builders below compare with equals.
        if(device_name.contains("RT5860")){
            percentRelativeLayout.setBackgroundResource(R.drawable.background_5860);
        }else if(device_name.contains("RT7700")){
            percentRelativeLayout.setBackgroundResource(R.drawable.background_7700);
        }else if(device_name.contains("RT7706")){
            percentRelativeLayout.setBackgroundResource(R.drawable.background_7706);
        }else if(device_name.contains("RT7708")){
            percentRelativeLayout.setBackgroundResource(R.drawable.background_7708);
        }else if(device_name.contains("RT8580")){
            percentRelativeLayout.setBackgroundResource(R.drawable.background_8580);
        }else if(device_name.contains("RT8600S")){
            percentRelativeLayout.setBackgroundResource(R.drawable.background_8600);
        }else if(device_name.contains("RT8610S")){
            percentRelativeLayout.setBackgroundResource(R.drawable.background_8610s);
        }else if(device_name.contains("RT8900")){
            percentRelativeLayout.setBackgroundResource(R.drawable.background_8900);
        }else if(device_name.contains("RT6880")){
            percentRelativeLayout.setBackgroundResource(R.drawable.background_6880);
        }
        // device_address is read after the background is chosen; nothing between the two reads
        // uses it.
        if(null!= bundle) {
            device_address = (String) bundle.get("ADDRESS");
        }

        running_img = (ImageView)findViewById(R.id.running_mode);
        running_time = (TextView) findViewById(R.id.time_counter);
        // XButton.delegate is a static field, so it is shared by all XButtons and this assignment
        // replaces any delegate set before; it stays in place until something assigns it again.
        XButton.delegate = new XButtonDelegate() {
            @Override
            public void sendMessage(XButton sender) {
                // While the chair state is 0, only the listed ids (1, 59 to 61, 96 to 99, 101,
                // 103, 105, 107) are written and any other id raises the power-on toast and sends
                // nothing. In states 1 and 2 every id is written. For example, an id of 50 with
                // state 0 only shows the toast, while id 1 with state 0 is sent.
                if(sender.messageId!=1&&sender.messageId!=105&&sender.messageId!=107&&sender.messageId!=101&&sender.messageId!=103&&sender.messageId!=96&&sender.messageId!=97&&sender.messageId!=98&&sender.messageId!=99&&sender.messageId!=59&&sender.messageId!=60&&sender.messageId!=61&&bluetoothTransfer.nChairRunState==0){
                    toastFrame(DeviceControllerActivity.this, "请先开机");
                }else{
                    writeMessage(device_address,sender.messageId);
                }
            }
            @Override
            public int popOverClick(XButton sender) {
                return 0;
            }
        };

        Button back_home_button = (Button)findViewById(R.id.back_home_button);
        back_home_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disconnects through HomeActivity's shared client before closing the screen.
                HomeActivity.mBluetoothClient.disconnect(device_address);
                DeviceControllerActivity.this.finish();
            }
        });
        // The power switch carries its command id in messageId, which the delegate's sendMessage
        // reads from sender.messageId; its own click listener only writes a log line.
        XButton power_button = (XButton) findViewById(R.id.switch_button);
        power_button.xButtonType = Const.XButtonTypeClickableCommand;
        power_button.messageId = BluetoothTransfer.H10_KEY_POWER_SWITCH;
        power_button.setXButtonOnClickListener(new XButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("blurtooth", "onClick: 12312312313123");
            }
        });

        // Returning true from onTouch consumes every touch, so while this overlay is visible the
        // controls underneath receive none; statusListener shows it, onNotify hides it when the
        // state nibble is 0, and downTimer and onDestroy remove it.
        RelativeLayout power_mask = (RelativeLayout)findViewById(R.id.power_mask);
        power_mask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Same touch-swallowing behaviour for the no_3D_mode layout: while it is visible, touches
        // never reach the views behind it.
        RelativeLayout no_3D_mode = (RelativeLayout)findViewById(R.id.no_3D_mode);
        no_3D_mode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Tapping the dimmed pop-up backdrop closes every pop-up at once and clears the generated
        // auto and manual children. The clearing matters because each opening of those pop-ups
        // appends a fresh set of children; without it a second opening would show two sets.
        findViewById(R.id.popup_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                findViewById(R.id.auto_popup_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.popup_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.manual_popup_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.mode_3D_popup_layout).setVisibility(View.INVISIBLE);
                ((LinearLayout)findViewById(R.id.auto_item)).removeAllViews();
                ((LinearLayout)findViewById(R.id.manual_item)).removeAllViews();
                // Returning true keeps the touch from reaching anything behind the backdrop.
                return true;
            }
        });

        // Zero-gravity button is a plain command button; onNotify swaps its picture from bit 6 of
        // frame byte 10 while the state nibble is 3.
        XButton gravity = (XButton) findViewById(R.id.zero_button);
        gravity.messageId = BluetoothTransfer.H10_KEY_ZERO_GRAVITY;
        gravity.xButtonType = Const.XButtonTypeCommand;

        // Opens the auto pop-up only when the run state is 2; state 0 shows the power-on toast and
        // state 1 the resetting toast. The children are created on every opening and removed when
        // one is tapped or the backdrop is touched.
        XButton auto_button = (XButton) findViewById(R.id.mode_auto);
        auto_button.xButtonType = Const.XButtonTypeClickable;
        auto_button.setXButtonOnClickListener(new XButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured as final so each child's listener can clear the same container later.
                final LinearLayout auto_btn_wrap= (LinearLayout) findViewById(R.id.auto_item);
                if(bluetoothTransfer.nChairRunState==0){
                    toastFrame(DeviceControllerActivity.this,"请先开机");
                }else if(bluetoothTransfer.nChairRunState==1){
                    toastFrame(DeviceControllerActivity.this,"按摩椅复位中");
                }else {

                    findViewById(R.id.popup_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.auto_popup_layout).setVisibility(View.VISIBLE);
                    // Each branch pairs a command list with model-specific picture and name arrays
                    // indexed by the same i, so those arrays must be at least as long as the
                    // command list or an ArrayIndexOutOfBoundsException follows. Names are
                    // compared with equals, so a model not listed here opens an empty pop-up.
                    if(device_name.equals("RT6620")) {
                        for (int i = 0; i < BluetoothTransfer.message_nine.length; i++) {
                            XButton auto_child = new XButton(DeviceControllerActivity.this);
                            // Zero width with weight 1 splits the row evenly among the children;
                            // the 20-pixel right margin separates all but the last, so nine
                            // children get eight gaps.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                            params.weight = 1;
                            if (i != BluetoothTransfer.message_nine.length - 1) {
                                params.setMargins(0, 0, 20, 0);
                            }
                            auto_child.setLayoutParams(params);
                            auto_child.messageId = BluetoothTransfer.message_nine[i];
                            auto_child.setBackgroundResource(BluetoothTransfer.images_nine_new[i]);
                            addLabel(auto_child, BluetoothTransfer.names_nine_new[i]);
                            auto_child.xButtonType = Const.XButtonTypeClickableCommand;
                            // This listener only closes the pop-up and empties the container; the
                            // command id is carried separately in messageId.
                            auto_child.setXButtonOnClickListener(new XButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    findViewById(R.id.popup_layout).setVisibility(View.GONE);
                                    findViewById(R.id.auto_popup_layout).setVisibility(View.GONE);

                                    // removeAllViews on the captured container clears every
                                    // generated child, including the one just tapped.
                                    auto_btn_wrap.removeAllViews();
                                }
                            });
                            auto_btn_wrap.addView(auto_child);
                        }
                    }else if(device_name.equals("RT5860")|device_name.equals("RT6880")) {
                        for (int i = 0; i < BluetoothTransfer.message_nine.length; i++) {
                            XButton auto_child = new XButton(DeviceControllerActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                            params.weight = 1;
                            if (i != BluetoothTransfer.message_nine.length - 1) {
                                params.setMargins(0, 0, 20, 0);
                            }
                            auto_child.setLayoutParams(params);
                            auto_child.messageId = BluetoothTransfer.message_nine[i];
                            auto_child.setBackgroundResource(BluetoothTransfer.images_nine_new_5860[i]);
                            addLabel(auto_child, BluetoothTransfer.names_nine_new_5860[i]);
                            auto_child.xButtonType = Const.XButtonTypeClickableCommand;
                            auto_child.setXButtonOnClickListener(new XButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    findViewById(R.id.popup_layout).setVisibility(View.GONE);
                                    findViewById(R.id.auto_popup_layout).setVisibility(View.GONE);

                                    auto_btn_wrap.removeAllViews();
                                }
                            });
                            auto_btn_wrap.addView(auto_child);
                        }
                    }else if(device_name.equals("RT8580")){
                        for (int i = 0; i < BluetoothTransfer.message_nine.length; i++) {
                            XButton auto_child = new XButton(DeviceControllerActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                            params.weight = 1;
                            if (i != BluetoothTransfer.message_nine.length - 1) {
                                params.setMargins(0, 0, 20, 0);
                            }
                            auto_child.setLayoutParams(params);
                            auto_child.messageId = BluetoothTransfer.message_nine[i];
                            auto_child.setBackgroundResource(BluetoothTransfer.images_8580[i]);
                            addLabel(auto_child, BluetoothTransfer.names_8580[i]);
                            auto_child.xButtonType = Const.XButtonTypeClickableCommand;
                            auto_child.setXButtonOnClickListener(new XButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    findViewById(R.id.popup_layout).setVisibility(View.GONE);
                                    findViewById(R.id.auto_popup_layout).setVisibility(View.GONE);
                                    auto_btn_wrap.removeAllViews();
                                }
                            });
                            auto_btn_wrap.addView(auto_child);
                        }
                    }else if(device_name.equals("RT7706")| device_name.equals("RT7800")) {
                        for (int i = 0; i < BluetoothTransfer.message_nine_new.length; i++) {
                            XButton auto_child = new XButton(DeviceControllerActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                            params.weight = 1;
                            if (i != BluetoothTransfer.message_nine_new.length - 1) {
                                params.setMargins(0, 0, 20, 0);
                            }
                            auto_child.setLayoutParams(params);
                            auto_child.messageId = BluetoothTransfer.message_nine_new[i];
                            auto_child.setBackgroundResource(BluetoothTransfer.images_nine_new[i]);
                            addLabel(auto_child, BluetoothTransfer.names_nine_new[i]);
                            auto_child.xButtonType = Const.XButtonTypeClickableCommand;
                            auto_child.setXButtonOnClickListener(new XButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    findViewById(R.id.popup_layout).setVisibility(View.GONE);
                                    findViewById(R.id.auto_popup_layout).setVisibility(View.GONE);

                                    auto_btn_wrap.removeAllViews();
                                }
                            });
                            auto_btn_wrap.addView(auto_child);
                        }
                    }else if(device_name.equals("RT7708")) {
                        for (int i = 0; i < BluetoothTransfer.message_nine_new.length; i++) {
                            XButton auto_child = new XButton(DeviceControllerActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                            params.weight = 1;
                            if (i != BluetoothTransfer.message_nine_new.length - 1) {
                                params.setMargins(0, 0, 20, 0);
                            }
                            auto_child.setLayoutParams(params);
                            auto_child.messageId = BluetoothTransfer.message_nine_new[i];
                            auto_child.setBackgroundResource(BluetoothTransfer.images_nine_new_7708[i]);
                            addLabel(auto_child, BluetoothTransfer.names_nine_new_7708[i]);
                            auto_child.xButtonType = Const.XButtonTypeClickableCommand;
                            auto_child.setXButtonOnClickListener(new XButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    findViewById(R.id.popup_layout).setVisibility(View.GONE);
                                    findViewById(R.id.auto_popup_layout).setVisibility(View.GONE);
                                    auto_btn_wrap.removeAllViews();
                                }
                            });
                            auto_btn_wrap.addView(auto_child);
                        }
                    }else if(device_name.equals("RT7700")) {
                        for (int i = 0; i < BluetoothTransfer.message_six.length; i++) {
                            XButton auto_child = new XButton(DeviceControllerActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                            params.weight = 1;
                            // Pixel margins inset the row by 100 at both ends: middle children get
                            // 30 on the right, the first gets 100 left and 30 right, the last only
                            // 100 right. With a single child the last rule overwrites the first,
                            // leaving 0 left and 100 right.
                            if (i != BluetoothTransfer.message_six.length - 1 )
                                params.setMargins(0, 0, 30, 0);
                            if(i == 0)
                                params.setMargins(100, 0,30,  0);
                            if(i == BluetoothTransfer.message_six.length-1)
                                params.setMargins(0, 0, 100,  0);

                            auto_child.setLayoutParams(params);
                            auto_child.messageId = BluetoothTransfer.message_six[i];
                            auto_child.setBackgroundResource(BluetoothTransfer.images_nine_7700[i]);
                            addLabel(auto_child, BluetoothTransfer.names_nine_new_7708[i]);
                            auto_child.xButtonType = Const.XButtonTypeClickableCommand;
                            auto_child.setXButtonOnClickListener(new XButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    findViewById(R.id.popup_layout).setVisibility(View.GONE);
                                    findViewById(R.id.auto_popup_layout).setVisibility(View.GONE);

                                    auto_btn_wrap.removeAllViews();
                                }
                            });
                            auto_btn_wrap.addView(auto_child);
                        }
                    }else if (device_name.equals("RT8600S")) {
                        for (int i = 0; i < BluetoothTransfer.message_nine.length; i++) {
                            XButton auto_child = new XButton(DeviceControllerActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                            params.weight = 1;
                            if (i != BluetoothTransfer.message_nine.length - 1) {
                                params.setMargins(0, 0, 20, 0);
                            }
                            auto_child.setLayoutParams(params);
                            auto_child.messageId = BluetoothTransfer.message_nine[i];
                            auto_child.setBackgroundResource(BluetoothTransfer.images_tradition[i]);
                            addLabel(auto_child, BluetoothTransfer.names_tradition[i]);
                            auto_child.xButtonType = Const.XButtonTypeClickableCommand;
                            auto_child.setXButtonOnClickListener(new XButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    findViewById(R.id.popup_layout).setVisibility(View.GONE);
                                    findViewById(R.id.auto_popup_layout).setVisibility(View.GONE);
                                    auto_btn_wrap.removeAllViews();
                                }
                            });
                            auto_btn_wrap.addView(auto_child);
                        }
                    }
                }
            }
        });

        // Manual pop-up follows the same state gate as the auto one; RT8580 gets its own command
        // and picture arrays, every other model the default ones, and both use manual_names for
        // labels.
        XButton manual_button = (XButton) findViewById(R.id.mode_manual);
        manual_button.xButtonType = Const.XButtonTypeClickable;
        manual_button.setXButtonOnClickListener(new XButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                if(bluetoothTransfer.nChairRunState==0){
                    toastFrame(DeviceControllerActivity.this,"请先开机");
                }else if(bluetoothTransfer.nChairRunState==1){
                    toastFrame(DeviceControllerActivity.this,"按摩椅复位中");
                }else{
                    findViewById(R.id.popup_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.manual_popup_layout).setVisibility(View.VISIBLE);
                    final LinearLayout manual_btn_wrap = (LinearLayout) findViewById(R.id.manual_item);
                    if(device_name.equals("RT8580")){
                        for (int i = 0; i < BluetoothTransfer.manual_message_8580.length; i++) {
                            XButton manual_child = new XButton(DeviceControllerActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                            params.weight = 1;
                            // Same 100-pixel inset margin rule as the RT7700 auto row, applied in
                            // both manual branches.
                            if (i != BluetoothTransfer.manual_message_8580.length - 1)
                                params.setMargins(0, 0, 30, 0);
                            if(i == 0)
                                params.setMargins(100, 0,30,  0);
                            if(i == BluetoothTransfer.manual_message_8580.length-1)
                                params.setMargins(0, 0, 100,  0);
                            manual_child.setLayoutParams(params);
                            manual_child.messageId = BluetoothTransfer.manual_message_8580[i];
                            manual_child.setBackgroundResource(BluetoothTransfer.manual_images_8580[i]);
                            addLabel(manual_child, BluetoothTransfer.manual_names[i]);
                            manual_child.xButtonType = Const.XButtonTypeClickableCommand;
                            manual_child.setXButtonOnClickListener(new XButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    findViewById(R.id.popup_layout).setVisibility(View.GONE);
                                    findViewById(R.id.manual_popup_layout).setVisibility(View.GONE);
                                    manual_btn_wrap.removeAllViews();
                                }
                            });
                            manual_btn_wrap.addView(manual_child);
                        }
                    }else {
                        for (int i = 0; i < BluetoothTransfer.manual_message.length; i++) {
                            XButton manual_child = new XButton(DeviceControllerActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                            params.weight = 1;
                            if (i != BluetoothTransfer.manual_message.length - 1)
                                params.setMargins(0, 0, 30, 0);
                            if (i == 0)
                                params.setMargins(100, 0, 30, 0);
                            if (i == BluetoothTransfer.manual_message.length - 1)
                                params.setMargins(0, 0, 100, 0);

                            manual_child.setLayoutParams(params);
                            manual_child.messageId = BluetoothTransfer.manual_message[i];
                            manual_child.setBackgroundResource(BluetoothTransfer.manual_images[i]);
                            addLabel(manual_child, BluetoothTransfer.manual_names[i]);
                            manual_child.xButtonType = Const.XButtonTypeClickableCommand;
                            manual_child.setXButtonOnClickListener(new XButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    findViewById(R.id.popup_layout).setVisibility(View.GONE);
                                    findViewById(R.id.manual_popup_layout).setVisibility(View.GONE);
                                    manual_btn_wrap.removeAllViews();
                                }
                            });
                            manual_btn_wrap.addView(manual_child);
                        }
                    }
                }
            }
        });
        // The four pad buttons are Adjust buttons carrying a start id in firstMessageId and a stop
        // id in secondMessageId; no click listener is attached to them here.
        XButton back_up_button = (XButton) findViewById(R.id.back_up_button);
        back_up_button.xButtonType = Const.XButtonTypeAdjust;
        back_up_button.firstMessageId = BluetoothTransfer.H10_KEY_BACKPAD_UP_START;
        back_up_button.secondMessageId = BluetoothTransfer.H10_KEY_BACKPAD_UP_STOP;

        XButton back_down_button = (XButton) findViewById(R.id.back_down_button);
        back_down_button.xButtonType = Const.XButtonTypeAdjust;
        back_down_button.firstMessageId = BluetoothTransfer.H10_KEY_BACKPAD_DOWN_START;
        back_down_button.secondMessageId = BluetoothTransfer.H10_KEY_BACKPAD_DOWN_STOP;

        XButton leg_up_button = (XButton) findViewById(R.id.leg_up_button);
        leg_up_button.xButtonType = Const.XButtonTypeAdjust;
        leg_up_button.firstMessageId = BluetoothTransfer.H10_KEY_LEGPAD_UP_START;
        leg_up_button.secondMessageId = BluetoothTransfer.H10_KEY_LEGPAD_UP_STOP;

        XButton leg_down_button = (XButton) findViewById(R.id.leg_down_button);
        leg_down_button.xButtonType = Const.XButtonTypeAdjust;
        leg_down_button.firstMessageId = BluetoothTransfer.H10_KEY_LEGPAD_DOWN_START;
        leg_down_button.secondMessageId = BluetoothTransfer.H10_KEY_LEGPAD_DOWN_STOP;

        // 3D pop-up uses the same run-state gate, then refuses four models with a toast instead of
        // opening.
        XButton mode_3D_button = (XButton) findViewById(R.id.mode_3d_button);
        mode_3D_button.xButtonType = Const.XButtonTypeClickable;
        mode_3D_button.setXButtonOnClickListener(new XButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                if(bluetoothTransfer.nChairRunState==0){
                    toastFrame(DeviceControllerActivity.this,"请先开机");
                }else if(bluetoothTransfer.nChairRunState==1){
                    toastFrame(DeviceControllerActivity.this,"按摩椅复位中");
                }else{
                    // These four names get the no-3D toast; any other name opens the pop-up,
                    // including names with no branch in the 3D child handlers, whose children then
                    // close the pop-up without writing anything.
                    if(device_name.equals("RT5860")|device_name.equals("RT6880")
                            |device_name.equals("RT7700")|device_name.equals("RT8580")){
                        toastFrame(DeviceControllerActivity.this,"该型号没有3D手法");
                    }else{
                        findViewById(R.id.popup_layout).setVisibility(View.VISIBLE);
                        findViewById(R.id.mode_3D_popup_layout).setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        // Each 3D child calls writeMessage directly with a command picked from device_name, then
        // closes the pop-up: RT7708 and RT7706 get the plain id, RT8600S the _normal id.
        XButton mode_3d_deep = (XButton)findViewById(R.id.deep_shiatsu);
        mode_3d_deep.messageId = BluetoothTransfer.H10_KEY_3DMODE_1;
        mode_3d_deep.xButtonType = Const.XButtonTypeClickable;
        mode_3d_deep.setXButtonOnClickListener(new XButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                if(device_name.equals("RT7708")| device_name.equals("RT7706")) {
                    writeMessage(device_address,BluetoothTransfer.H10_KEY_3DMODE_1);
                }else if(device_name.equals("RT8600S")){
                    writeMessage(device_address,BluetoothTransfer.H10_KEY_3DMODE_1_normal);
                }
                findViewById(R.id.popup_layout).setVisibility(View.GONE);
                findViewById(R.id.mode_3D_popup_layout).setVisibility(View.GONE);
            }
        });

        XButton mode_3d_breath = (XButton)findViewById(R.id.breath);
        mode_3d_breath.secondMessageId = BluetoothTransfer.H10_KEY_3DMODE_2;
        mode_3d_breath.xButtonType = Const.XButtonTypeClickable;
        mode_3d_breath.setXButtonOnClickListener(new XButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.popup_layout).setVisibility(View.GONE);
                findViewById(R.id.mode_3D_popup_layout).setVisibility(View.GONE);
                if(device_name.equals("RT7708")| device_name.equals("RT7706")) {
                    writeMessage(device_address,BluetoothTransfer.H10_KEY_3DMODE_2);
                }else if(device_name.equals("RT8600S")){
                    writeMessage(device_address,BluetoothTransfer.H10_KEY_3DMODE_2_normal);
                }
            }
        });

        XButton mode_3d_massage = (XButton)findViewById(R.id.massage);
        mode_3d_massage.secondMessageId = BluetoothTransfer.H10_KEY_3DMODE_3;
        mode_3d_massage.xButtonType = Const.XButtonTypeClickable;
        mode_3d_massage.setXButtonOnClickListener(new XButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                // RT7708 and RT7706 write 95, RT8600S writes 59.
                if(device_name.equals("RT7708")| device_name.equals("RT7706")) {
                    writeMessage(device_address,BluetoothTransfer.H10_KEY_3DMODE_3);
                }else if(device_name.equals("RT8600S")){
                    writeMessage(device_address,BluetoothTransfer.H10_KEY_3DMODE_3_normal);
                }
                findViewById(R.id.popup_layout).setVisibility(View.GONE);
                findViewById(R.id.mode_3D_popup_layout).setVisibility(View.GONE);
            }
        });

    }
        /**
         * Subscribes to notifications on the given characteristic; each notification arrives in
         * onNotify, which logs it as hex, checks the frame and, for a valid one, updates the run
         * state and the status panel. onResume calls it on every resume with the read
         * characteristic.
         */
        public void readData(String macAddress, UUID serviceUUID, UUID characterUUID) {
        client.notify(macAddress, serviceUUID, characterUUID, new BleNotifyResponse() {
            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {

                // Builds a hex dump for the log: each byte is masked to 0..255 and padded to two
                // lowercase digits, so bytes 0x0A and 0xFF give "0aff".
                StringBuilder stringBuilder = new StringBuilder();
                int v;
                String hv;
                for (int m = 0; m < value.length; m++) {
                    v = value[m] & 0xFF;
                    hv = Integer.toHexString(v);
                    if (hv.length() < 2) {
                        stringBuilder.append(0);
                    }
                    stringBuilder.append(hv);
                }
                Log.d("数据", "完整数据" + stringBuilder );

                // A frame must start with SOI. The scan walks from index 1 looking for EOI; the
                // byte just before EOI is the checksum, and the bytes between SOI and it are what
                // get summed.
                if ((value[0] & 0xff) == BluetoothTransfer.SOI) {
                    int nCmdLen = 0;
                    int nIndex = 1;
                    byte nCheckValue = 0;
                    boolean bValid = false;
                    // 查找帧尾，并校验倒数第二字节的校验和
                    while (nIndex < COMMAND_BUFFER_LEN && nIndex < value.length) {
                        if ((value[nIndex] & 0xFF) != BluetoothTransfer.EOI) {
                            nCmdLen++;
                            nIndex++;
                        }
                        else {
                            Log.d("数据", "校验和 接收值" + value[nIndex - 1]);
                            // Checksum: add the bytes from index 1 up to the one before the
                            // checksum as a wrapping byte sum, invert all bits and keep the low 7
                            // bits. Example: payload 01 02 03 sums to 0x06, inverting gives 0xF9,
                            // masking gives 0x79, so the byte before EOI must be 0x79.
                            for(int i = 1; i < nIndex - 1; i++) {
                                nCheckValue += (byte)(value[i] & 0xFF);
                            }

                            nCheckValue = (byte)(~nCheckValue);
                            nCheckValue &= 0x7f;
                            Log.d("数据", "校验和 计算值" + nCheckValue);

                            // The computed value is masked to 0..127 and value[] holds signed
                            // bytes, so a received checksum byte of 0x80 or higher never matches.
                            if(nCheckValue == value[nIndex - 1]) {
                                bValid = true;
                            }
                            // Stops at the first EOI whether or not the checksum matched; a frame
                            // with no EOI inside the scanned range leaves bValid false and is
                            // ignored.
                            break;
                        }
                    }

                    if(value.length != 0 && bValid) {
                        // Remaining time is 12 bits: the low 5 bits of byte 4 shifted up by 7,
                        // ORed with the low 7 bits of byte 5. & binds tighter than |, so byte 4 =
                        // 0x01 and byte 5 = 0x0A give 128 + 10 = 138.
                        int nBackRemainTime = (value[4] & 0x1f)<<7 | value[5] & 0x7f;
                        // The low nibble of byte 7 selects the state: 0 sets state 0, hides the
                        // power mask, shows the blank mode panel and the switch_on picture; 1 sets
                        // state 1 with the switch_off picture and the blank panel. Nibbles above 3
                        // leave the state and the screen unchanged.
                        if((value[7]&0xF) == 0) {
                            bluetoothTransfer.nChairRunState = 0;
                            findViewById(R.id.power_mask).setVisibility(View.INVISIBLE);
                            findViewById(R.id.mode_blank).setVisibility(View.VISIBLE);
                            findViewById(R.id.mode_running).setVisibility(View.INVISIBLE);
                            findViewById(R.id.switch_button).setBackgroundResource(R.drawable.new_switch_on);
                        } else if((value[7]&0xF) == 1) {
                            bluetoothTransfer.nChairRunState = 1;
                            findViewById(R.id.switch_button).setBackgroundResource(R.drawable.new_swtch_off);
                            findViewById(R.id.mode_blank).setVisibility(View.VISIBLE);
                            findViewById(R.id.mode_running).setVisibility(View.INVISIBLE);
                        }

                        // Nibbles 2 and 3 both map to state 2, the only state in which the mode
                        // pop-ups open; only nibble 3 also updates the zero-gravity picture.
                        if((value[7]&0xF) == 2 || (value[7]&0xF) == 3) {
                            bluetoothTransfer.nChairRunState = 2;
                            findViewById(R.id.switch_button).setBackgroundResource(R.drawable.new_swtch_off);
                            if((value[7]&0xF) ==3) {
                                // Shifting by 6 and masking with 1 isolates bit 6; sign extension
                                // only fills bits above 7, so the result is 0 or 1 for any byte.
                                switch ((value[10] >> 6) & 1) {
                                    case 0:
                                        findViewById(R.id.zero_button).setBackgroundResource(R.drawable.new_gravity_off);
                                        break;
                                    case 1:
                                        findViewById(R.id.zero_button).setBackgroundResource(R.drawable.new_gravity_on);
                                        break;
                                }
                            }
                        }

                        // Nibble 3 shows the running panel with remaining time and mode picture;
                        // nibble 2 instead shows the blank panel.
                        if ((value[7] & 0xF) == 3) {
                        Log.d("运行时间", "剩余时间" + nBackRemainTime);
                            String timeText = "";
                        // Time is rounded up to whole minutes: 138 gives 138 / 60 + 1 = 3, shown
                        // as "- 3 mins", while 120 divides evenly and shows "- 2 mins".
                        if(nBackRemainTime%60 == 0) {
                            timeText = "- " + (nBackRemainTime / 60) + " mins";
                        }
                        else {
                            timeText = "- " + ((nBackRemainTime / 60) + 1)  + " mins";
                        }

                        // Zero would otherwise read "- 0 mins" from the even branch, so the text
                        // is blanked instead.
                        if(nBackRemainTime == 0) timeText = "";
                        running_time.setText(timeText);
                        // Mode picture per model. Later assignments win, so where several checks
                        // match in one frame the last one decides, and a code without a case
                        // leaves the previous picture in place.
                        if (device_name.contains("RT7708")|device_name.contains("RT7706")) {

                            // For RT7708 and RT7706 the auto code sits in bits 2 to 5 of byte 16.
                            // Code 7 with a nonzero manual code (bits 3 to 5 of byte 1) selects
                            // one of six manual pictures; byte 16 = 0x1C gives code 7, and byte 1
                            // = 0x10 gives manual code 2.
                            if(((value[16]>>2)&15)==7&&((value[1]>>3)&7)!=0){
                                switch (((value[1] >> 3) & 7)) {
                                    case 1:
                                        running_img.setBackgroundResource(R.drawable.view_rounie);
                                        break;
                                    case 2:
                                        running_img.setBackgroundResource(R.drawable.view_qj);
                                        break;
                                    case 3:
                                        running_img.setBackgroundResource(R.drawable.view_rqiao);
                                        break;
                                    case 4:
                                        running_img.setBackgroundResource(R.drawable.view_kj);
                                        break;
                                    case 5:
                                        running_img.setBackgroundResource(R.drawable.view_zy);
                                        break;
                                    case 6:
                                        running_img.setBackgroundResource(R.drawable.view_yl);
                                        break;
                                }
                            }
                            // Any other nonzero auto code picks its picture directly; codes 0, 7,
                            // 8 and 15 leave the picture as it is.
                            if (((value[16]>>2)&15)!=7&&((value[16]>>2)&15)!=0) {
                                switch (((value[16]>>2)&15)) {
                                    case 1:
                                        running_img.setBackgroundResource(R.drawable.view_plhf);
                                        break;
                                    case 2:
                                        running_img.setBackgroundResource(R.drawable.view_szam);
                                        break;
                                    case 3:
                                        running_img.setBackgroundResource(R.drawable.view_qsam);
                                        break;
                                    case 4:
                                        running_img.setBackgroundResource(R.drawable.view_stgs);
                                        break;
                                    case 5:
                                        running_img.setBackgroundResource(R.drawable.view_upper);
                                        break;
                                    case 6:
                                        running_img.setBackgroundResource(R.drawable.view_down);
                                        break;
                                    case 9:
                                        running_img.setBackgroundResource(R.drawable.view_3d_shzy);
                                        break;
                                    case 10:
                                        running_img.setBackgroundResource(R.drawable.view_3d_hxbj);
                                        break;
                                    case 11:
                                        running_img.setBackgroundResource(R.drawable.view_3d_tnsz);
                                        break;
                                    case 12:
                                        running_img.setBackgroundResource(R.drawable.view_zc);
                                        break;
                                    case 13:
                                        running_img.setBackgroundResource(R.drawable.view_queen);
                                        break;
                                    case 14:
                                        running_img.setBackgroundResource(R.drawable.view_spa);
                                        break;
                                }
                            }
                        }else if(device_name.equals("RT8580")){
                            // RT8580 reads the auto code from bits 2 to 5 of byte 13 instead of
                            // byte 16; codes 1 to 9 other than 7 pick a picture directly, and code
                            // 7 falls through to the manual checks below.
                            int auto_mode =((value[13]>>2)&15);
                            int manual =((value[1]>>3)&7);
                            if(((value[13]>>2)&15)!=0&&((value[13]>>2)&15)!=7){
                                switch (((value[13]>>2)&15)){
                                    case 1:
                                        running_img.setBackgroundResource(R.drawable.yundonghuifu);
                                        Log.i("ceishi1zidongmoshi", "onNotify:   运动恢复");
                                        break;
                                    case 2:
                                        running_img.setBackgroundResource(R.drawable.yishangyujia_b);
                                        Log.i("ceishi1zidongmoshi", "onNotify:   椅上瑜伽");
                                        break;
                                    case 3:
                                        running_img.setBackgroundResource(R.drawable.xiuxicumian);
                                        Log.i("ceishi1zidongmoshi", "onNotify:   休息促眠");

                                        break;
                                    case 4:
                                        running_img.setBackgroundResource(R.drawable.gongzuojianya);
                                        Log.i("ceishi1zidongmoshi", "onNotify:   工作减压");

                                        break;
                                    case 5:
                                        running_img.setBackgroundResource(R.drawable.jianjinzhongdian);
                                        Log.i("ceishi1zidongmoshi", "onNotify:   肩颈重点");

                                        break;
                                    case 6:
                                        running_img.setBackgroundResource(R.drawable.yaozhuishuhuan);
                                        Log.i("ceishi1zidongmoshi", "onNotify:   腰椎舒缓");

                                        break;
                                    case 7:
                                        running_img.setBackgroundResource(R.drawable.zongcaiyangsheng);
                                        Log.i("ceishi1zidongmoshi", "onNotify:   总裁养身");
                                        break;
                                    case 8:
                                        running_img.setBackgroundResource(R.drawable.nvwangqianti);
                                        Log.i("ceishi1zidongmoshi", "onNotify:   女王纤体");

                                        break;
                                    case 9:
                                        running_img.setBackgroundResource(R.drawable.xinlingspa);
                                        Log.i("ceishi1zidongmoshi", "onNotify:   心灵SPA");

                                        break;
                                }
                            }
                            else if(((value[13]>>2)&15)==7&&((value[1]>>3)&7)!=0){
                                switch (((value[1] >> 3) & 7)) {
                                    case 1:
                                        running_img.setBackgroundResource(R.drawable.view_rounie);
                                        break;
                                    case 2:
                                        running_img.setBackgroundResource(R.drawable.view_qj);
                                        break;
                                    case 3:
                                        running_img.setBackgroundResource(R.drawable.view_rqiao);
                                        break;
                                    case 4:
                                        running_img.setBackgroundResource(R.drawable.view_kj);
                                        break;
                                    case 5:
                                        running_img.setBackgroundResource(R.drawable.view_zy);
                                        break;
                                    case 6:
                                        running_img.setBackgroundResource(R.drawable.view_yl);
                                        break;
                                }
                            }else if(auto_mode==7&&manual==0){
                                // Code 7 with manual code 0 shows a fixed picture instead of
                                // leaving the old one in place.
                                running_img.setBackgroundResource(R.drawable.zongcaiyangsheng);

                            }
                        }else {
                                // Every remaining model decodes the auto code from byte 13;
                                // RT8600S uses its own picture set for codes 1 to 6 and 11 to 13,
                                // the others codes 1 to 6 and 8 to 10.
                                if(device_name.equals("RT8600S")){
                                    if (((value[13]>>2)&15)!=7&&((value[13]>>2)&15)!=0) {
                                        Log.i("asdsadasdasdd241", "onNotify: "+((value[13]>>2)&15));
                                        switch (((value[13] >> 2) & 15  )) {
                                            case 1:
                                                running_img.setBackgroundResource(R.drawable.yundonghuifu);
                                                break;
                                            case 2:
                                                running_img.setBackgroundResource(R.drawable.rt_shuzhanghuoluo);
                                                break;
                                            case 3:
                                                running_img.setBackgroundResource(R.drawable.xiuxicumian);
                                                break;
                                            case 4:
                                                running_img.setBackgroundResource(R.drawable.gongzuojianya);
                                                break;
                                            case 5:
                                                running_img.setBackgroundResource(R.drawable.jianjinzhongdian);
                                                break;
                                            case 6:
                                                running_img.setBackgroundResource(R.drawable.yaozhuishuhuan);
                                                break;
                                            case 11:
                                                running_img.setBackgroundResource(R.drawable.zongcaiyangsheng);
                                                break;
                                            case 12:
                                                running_img.setBackgroundResource(R.drawable.nvwangqianti);
                                                break;
                                            case 13:
                                                running_img.setBackgroundResource(R.drawable.xinlingspa);
                                                break;
                                        }
                                    }
                                }else{
                                    if (((value[13]>>2)&15)!=7&&((value[13]>>2)&15)!=0) {
                                    switch (((value[13] >> 2) & 15)) {
                                        case 1:
                                            running_img.setBackgroundResource(R.drawable.view_plhf);
                                            break;
                                        case 2:
                                            running_img.setBackgroundResource(R.drawable.view_szam);
                                            break;
                                        case 3:
                                            running_img.setBackgroundResource(R.drawable.view_qsam);
                                            break;
                                        case 4:
                                            running_img.setBackgroundResource(R.drawable.view_stgs);
                                            break;
                                        case 5:
                                            running_img.setBackgroundResource(R.drawable.view_upper);
                                            break;
                                        case 6:
                                            running_img.setBackgroundResource(R.drawable.view_down);
                                            break;
                                        case 8:
                                            running_img.setBackgroundResource(R.drawable.view_zc);
                                            break;
                                        case 9:
                                            running_img.setBackgroundResource(R.drawable.view_queen);
                                            break;
                                        case 10:
                                            running_img.setBackgroundResource(R.drawable.view_spa);
                                            break;
                                    }
                                }
                            }



                            // The manual check runs after the auto switch for every model in this
                            // branch, so code 7 with a nonzero manual code ends on a manual
                            // picture unless the RT8600S 3D check below overrides it.
                            if (((value[13]>>2)&15)==7&&((value[1]>>3)&7)!=0){
                                Log.i("huodeisuoyou1de", "onNotify:  shoudong ");
                                switch (((value[1]>>3) & 7)) {
                                    case 1:
                                        running_img.setBackgroundResource(R.drawable.view_rounie);
                                        break;
                                    case 2:
                                        running_img.setBackgroundResource(R.drawable.view_qj);
                                        break;
                                    case 3:
                                        running_img.setBackgroundResource(R.drawable.view_rqiao);
                                        break;
                                    case 4:
                                        running_img.setBackgroundResource(R.drawable.view_kj);
                                        break;
                                    case 5:
                                        running_img.setBackgroundResource(R.drawable.view_zy);
                                        break;
                                    case 6:
                                        running_img.setBackgroundResource(R.drawable.view_yl);
                                        break;
                                }
                            }
                            // For RT8600S the 3D code in bits 3 to 6 of byte 14 is applied last
                            // and overrides any auto or manual picture chosen above when it is 1,
                            // 2 or 3; byte 14 = 0x10 gives code 2.
                            if(device_name.equals("RT8600S")){
                                switch (((value[14]>>3)&15)){
                                    case 1:
                                        running_img.setBackgroundResource(R.drawable.view_3d_shzy);
                                        break;
                                    case 2:
                                        running_img.setBackgroundResource(R.drawable.view_3d_hxbj);
                                        break;
                                    case 3:
                                        running_img.setBackgroundResource(R.drawable.view_3d_tnsz);
                                        break;
                                }
                            }
                        }

                            // Only nibble 3 makes the running panel visible and hides the blank
                            // one.
                            findViewById(R.id.mode_running).setVisibility(View.VISIBLE);
                            findViewById(R.id.mode_blank).setVisibility(View.INVISIBLE);

                        } else if ((value[7] & 0xF) == 2) {
                            findViewById(R.id.mode_running).setVisibility(View.INVISIBLE);
                            findViewById(R.id.mode_blank).setVisibility(View.VISIBLE);
                        }
                    }

                }
            }

            // The subscribe result is not checked; if the request fails, no notifications arrive
            // and the status panel keeps its last look.
            @Override
            public void onResponse(int code) {

            }
        });
    }

    /**
     * Listens for connection changes of device_address on HomeActivity's client, where onCreate
     * registers it; any status other than 32 is only logged.
     */
    BleConnectStatusListener statusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            Log.i("guanbi1", "onConnectStatusChanged:     "+status);
            // On status 32 the power mask is shown so no control can be touched, and two exits are
            // scheduled: this Handler finishes the activity after 1000 ms, and downTimer, after
            // 2000 ms, hides the mask and calls finish again.
            if (status == 32) {
                Log.i("guanbi1", "onConnectStatusChanged: open");
                findViewById(R.id.power_mask).setVisibility(View.VISIBLE);
                downTimer.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DeviceControllerActivity.this.finish();
                    }
                }, 1000);
            } else {
                Log.i("guanbi1", "onConnectStatusChanged: close");
            }
        }
    };
    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    /**
     * Subscribes on every resume, so returning from another screen subscribes again. Names
     * containing RT7700 get the fixed "RT7700T" label plus the chair suffix; any other name is
     * shown as is with the suffix.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(device_address != null && !device_address.equals("")) {
            readData(device_address, bleServiceUUID, readCharacterUUID);
        }
        if(device_name.contains("RT7700")){
            ((TextView)findViewById(R.id.device_name)).setText("RT7700T 按摩椅");
        }else{
            ((TextView)findViewById(R.id.device_name)).setText(device_name + " 按摩椅");
        }

    }

    /**
     * Narrows the command to one byte before framing, so ids above 127 wrap to negative bytes (200
     * becomes -56) and ids above 255 lose their high bits (300 becomes 44). The write result code
     * is not checked; the callback only logs that a response came.
     */
    public void writeMessage(String macAddress, int command) {
        byte[] value = clsUnit.getData((byte) command);
        client.write(macAddress, bleServiceUUID, writeCharacterUUID, value, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                Log.i("adasdasdas", "onResponse: ");
            }
        });
    }

    /**
     * A pop-up child's word, centred on it in the XButtonLabel style as on the layout's XButtons.
     */
    private void addLabel(XButton button, String text) {
        // Inflating with the button as parent but attachToRoot false gives the label layout params
        // generated for the button's layout type; it is then attached explicitly, so each call
        // adds one more label.
        TextView label = (TextView) getLayoutInflater().inflate(R.layout.xbutton_label, button, false);
        label.setText(text);
        button.addView(label);
    }

    //自定义弹窗
    public void toastFrame(Context context, String plaint) {
        // Inflates a fresh toast view on every call. An earlier toast is cancelled first so a
        // quick series of messages replaces rather than queues; both branches then build the same
        // centred short toast with the text set in plaint_text.
        final View toastViews = LayoutInflater.from(this).inflate(R.layout.toast_layout, null);
        if (toast != null) {
            toast.cancel();
            toast = null;
            toast = new Toast(context);
            toast.setView(toastViews);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            TextView plaint_text = ((TextView) toastViews.findViewById(R.id.plaint_text));
            plaint_text.setText(plaint);
        } else {
            toast = new Toast(context);
            toast.setView(toastViews);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            TextView plaint_text = ((TextView) toastViews.findViewById(R.id.plaint_text));
            plaint_text.setText(plaint);
        }
        toast.show();
    }


    /**
     * Hides the power mask, stops notifications on the read characteristic and, when an address is
     * known, removes statusListener through this screen's client.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        findViewById(R.id.power_mask).setVisibility(View.GONE);
        client.unnotify(device_address, bleServiceUUID, readCharacterUUID, new BleUnnotifyResponse() {
            @Override
            public void onResponse(int code) {

            }
        });
        if(device_address != null && !device_address.equals("")) {
            client.unregisterConnectStatusListener(device_address, statusListener);
        }
    }

    /**
     * Two-second timer with one-second ticks that does nothing per tick; only statusListener
     * starts it, and as an instance field each screen gets its own timer.
     */
    CountDownTimer downTimer = new CountDownTimer(2000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        // Hides the mask and finishes, one second after the Handler in statusListener has already
        // called finish.
        @Override
        public void onFinish() {
            findViewById(R.id.power_mask).setVisibility(View.GONE);
            DeviceControllerActivity.this.finish();
        }
    };
}
