/*
 * Collects the Wi-Fi password for the network the phone is on and keeps broadcasting SSID,
 * password and local IP through SmartConfigClient until a device answers, the listener times out
 * or it reports an error. Tapping the next button rechecks the SSID, requires a non-empty
 * password, shows a progress dialog and starts a round. A round is a background SendThread plus
 * recvListener. The sendThread and configDialog fields are shared by the UI, the listener
 * callbacks and the thread. Each callback, like the dialog's Back key, ends the thread, clears
 * sendThread, dismisses the dialog and shows a toast, so a new round can start.
 */
package com.rensadex.thome;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.smartconfig.client.SmartConfigClient;
import com.iflytek.smartconfig.listener.RecvListener;
import com.iflytek.smartconfig.message.NotifyMessage;
import com.rensadex.thome.Utils.NetWorkUtil;
import com.rensadex.thome.Utils.NewDialog;

public class DistributionActivity extends Activity implements View.OnClickListener {
    TextView Wifi_textview;
    TextView configNext;
    TextView distribution_text;
    EditText editText_mima;//Wifi密码输入框
    ImageView imageView_eyes;
    /**
     * Set when a round starts. It is cleared by SendThread.end() or when the send loop of the
     * current round exits.
     * While it is set, startSendAndListen will not start another round.
     */
    boolean mWaitRst; // 标记是否等待配网结果
    SendThread sendThread;
    String name;
    NewDialog configDialog;
    ImageView imageView_back;//返回键

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_distribution);
        HomeActivity.setWindowStatus(getWindow());
        imageView_eyes = (ImageView) findViewById(R.id.imageview_eyes);
        imageView_back = (ImageView) findViewById(R.id.back_over);
        Wifi_textview = (TextView) findViewById(R.id.wifi_name);
        editText_mima = (EditText) findViewById(R.id.wifi_psw);
        configNext = (TextView) findViewById(R.id.config_next);
        distribution_text = (TextView) findViewById(R.id.distribution_text);
        imageView_eyes.setOnClickListener(this);
        configNext.setOnClickListener(this);
        imageView_back.setOnClickListener(this);
        distribution_text.setOnClickListener(this);
        initConfig();
        updateWifiInfo();
    }

    /**
     * Returns true only when NetWorkUtil.getSSID gives a non-empty name. onCreate and onResume
     * call it just to refresh the label, colour and hint, while the config_next branch uses the
     * result to refuse to start without a connected network.
     */
    private boolean updateWifiInfo() {
        //Wifi名称
        String name = NetWorkUtil.getSSID(this);
        Wifi_textview.setText(name == "" ? "请先连接无线网络" : name);
        Wifi_textview.setTextColor(name == "" ? getResources().getColor(R.color.red) : getResources().getColor(R.color.textViewcolor));
        editText_mima.setHint(name == "" ? "当前未连接网络" : "请输入" + name + "密码");
        Log.i("dasda123123", "updateWifiInfo: " + (name.length() > 0));
        return name.length() > 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_over:
                // Back leaves the whole pairing flow, so the guide screen underneath is closed
                // too.
                finish();
                if (GuideDistributionActivity.guideDistributionActivity != null) {
                    GuideDistributionActivity.guideDistributionActivity.finish();
                }
                break;
            case R.id.imageview_eyes:
                //对输入的密码进行明暗转换
                if (editText_mima.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    //EditText中的数据为加密方式显示，则设置为明文显示
                    imageView_eyes.setImageResource(R.mipmap.peiwangbackground_eyes);
                    editText_mima.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Puts the cursor back at the end of the text after the display mode changes.
                    editText_mima.setSelection(editText_mima.getText().length());
                } else {
                    //EditText中的数据为明文显示，则设置为加密方式显示
                    imageView_eyes.setImageResource(R.mipmap.peiwangbackground_eyes_close);
                    editText_mima.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    editText_mima.setSelection(editText_mima.getText().length());
                }
                break;
            case R.id.distribution_text:
                startActivity(new Intent(this, DistributionTextActivity.class));
                break;
            case R.id.config_next:
                // The password is trimmed, so input made only of spaces counts as empty and starts
                // nothing.
                String PASSWORD = editText_mima.getText().toString().trim();
                // The SSID is read again at tap time, so a network lost after the screen opened
                // stops the round here.
                if (!updateWifiInfo()) {
                    return;
                }
                Log.i("检测+++", "onClick: button_come_in");
                /**
                 * 用户手动输入的内容
                 */
                if (PASSWORD.length() <= 0) {
                    editText_mima.setTextColor(getResources().getColor(R.color.red));
                    editText_mima.setHint("请输入Wifi密码");
                } else {
                    // While a round's dialog is up the field is non-null, so repeated taps do
                    // nothing until a callback or the dialog's Back key clears it.
                    if (configDialog == null) {
                        Log.i("检测+++", "onClick: 配置");
                        configDialog = new NewDialog(this, R.style.dialog, 103, "网络配置中");
                        configDialog.show();
                        configDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                                // Back on the dialog ends the round the same way the listener
                                // callbacks do. Returning false leaves the key unconsumed, so the
                                // dialog's own Back handling still runs.
                                if (keyCode == KeyEvent.KEYCODE_BACK && !isFinishing()) {
                                    if (sendThread != null) {
                                        sendThread.end();
                                        sendThread = null;
                                    }
                                    if (!isFinishing() && configDialog != null) {
                                        configDialog.dismiss();
                                        configDialog = null;
                                    }
                                }
                                return false;
                            }
                        });
                        startSendAndListen(PASSWORD);
                    }
                }
                break;
        }
    }

    /**
     * Each of the three callbacks runs the same cleanup before its toast. Toasts are posted
     * through runOnUiThread, so they show whatever thread calls the listener.
     */
    private RecvListener recvListener = new RecvListener() {
        @Override
        public void onReceived(NotifyMessage notifyMessage) {
            // A null sendThread means the round was already ended, for example by the dialog's
            // Back key, so the dialog is not touched again.
            if (sendThread != null) {
                sendThread.end();
                sendThread = null;
                if (!isFinishing()) {
                    configDialog.dismiss();
                    configDialog = null;
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DistributionActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
                }
            });
            // On success the whole pairing flow is left: this screen and the guide screen both
            // finish. The chair's mac is its product id and address; its host name is the model,
            // saved and handed back to the device tab (result 1001, forwarded through the guide).
            getSharedPreferences("thome", MODE_PRIVATE).edit().putString("PRODUCT", notifyMessage.getMac()).putString("ADDRESS", notifyMessage.getMac()).putString("NAME", notifyMessage.getHostName()).commit();
            setResult(1001, new Intent().putExtra("NAME", notifyMessage.getHostName()));
            finish();
            if (GuideDistributionActivity.guideDistributionActivity != null) {
                GuideDistributionActivity.guideDistributionActivity.finish();
            }
        }

        @Override
        public void onReceiveTimeOut() {
            if (sendThread != null) {
                sendThread.end();
                sendThread = null;
                if (!isFinishing()) {
                    configDialog.dismiss();
                    configDialog = null;
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DistributionActivity.this, "配网超时，请重新配置", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onError(int errorCode) {
            Log.i("SmartConfigClient_error", "onError: " + errorCode);
            if (sendThread != null) {
                sendThread.end();
                sendThread = null;
                if (!isFinishing()) {
                    configDialog.dismiss();
                    configDialog = null;
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DistributionActivity.this, "配网失败，请重新配置", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * Sets the client-wide packet interval to 10 and the receive timeout to 1000 * 20 = 20000.
     * onCreate runs it before any round can start.
     */
    private void initConfig() {
            SmartConfigClient.setPacketInterval(10);
        SmartConfigClient.setRecvTimeOut(1000 * 20);
    }

    /**
     * Both guards must pass. For example, the first call with mWaitRst false and sendThread null
     * starts a round, and a second call while that thread exists returns at once. The sender is
     * started before listening begins, and the flag is set last.
     */
    private void startSendAndListen(String PASSWORD) {
        if (!mWaitRst && sendThread == null) {
            sendThread = new SendThread(PASSWORD);
            sendThread.start();
            SmartConfigClient.startListen(recvListener);
            mWaitRst = true;
        }
    }

    /**
     * Repeats one SmartConfig send per second until end() clears runflag. The flag is volatile so
     * a stop requested from another thread is seen by the loop.
     */
    class SendThread extends Thread {
        String PASSWORD;
        volatile boolean runflag = true;
        int ip = 123456;

        public SendThread(String PASSWORD) {
            this.PASSWORD = PASSWORD;
        }

        /**
         * Stops the loop only after its current sleep, so one more send can still go out. It also
         * frees mWaitRst at once and stops the listener.
         */
        public void end() {
            Log.i("检测+++", "end: ");
            runflag = false;
            mWaitRst = false;
            SmartConfigClient.stopListen();
        }

        @Override
        public void run() {
            Log.i("检测+++", "run: ");
            while (runflag) {
                try {
                    // SSID and local IP are read again on each pass, so the packets follow the
                    // network the phone is on at that moment.
                    SmartConfigClient.send(NetWorkUtil.getSSID(DistributionActivity.this), PASSWORD, NetWorkUtil.getLocalIP(DistributionActivity.this));
                    /*
                    循环发送数据包
                    */
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop goes on, and only runflag stops it.
                    e.printStackTrace();
                }
            }
            // A newer round may already be waiting; only the current round's thread clears the flag.
            if (sendThread == this) {
                mWaitRst = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the label when the screen returns, for instance after the user has switched
        // networks elsewhere.
        updateWifiInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware Back key also closes the guide screen, matching the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (GuideDistributionActivity.guideDistributionActivity != null) {
                GuideDistributionActivity.guideDistributionActivity.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
