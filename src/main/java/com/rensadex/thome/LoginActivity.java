/*
 * Phone-number login screen that asks a server to send a verification code, then exchanges the
 * phone number and code for a session. Input checks gate both requests: an empty or malformed
 * number shows a warning line instead of sending anything. Requesting a code starts a 30-second
 * countdown that locks its button, and the login button is enabled only while both fields hold
 * text. A successful login stores the token, login flag, phone and user name in the shared "thome"
 * preferences and finishes with result code 22 carrying the name; known server error strings map
 * to warning lines, other failures to a toast. All taps share a one-second debounce.
 */
package com.rensadex.thome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.rensadex.thome.application.MyApplication;
import com.rensadex.thome.beans.UserInformation;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity serves as the click listener for three views and as the text watcher for both input
 * fields, so one set of callbacks covers both fields.
 */
public class LoginActivity extends Activity implements View.OnClickListener, TextWatcher {
    private HttpUtils httpUtils;
    private ImageView back_login;
    private Button btn_code, btn_login;
    private EditText editPass, editTel;
    /**
     * Both preference fields open "thome": this one, from the activity context, is read only for
     * layout height, while preferences, from the application context, receives the login session.
     */
    private SharedPreferences mPreferences;
    SharedPreferences.Editor sharedEditor;
    SharedPreferences preferences;
    private final String LOCAL_FILE = "/storage/emulated/0/";
    private final String REQUESTURL = "https://api.example/api/rthome/1.3/users/";
    /**
     * Endpoint names appended to REQUESTURL: the first asks for a code to be sent, the second
     * checks it.
     */
    private final String GETCODE = "phone_check_send";
    private final String GETLOGIN = "phone_check";
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        setWindowStatus(LoginActivity.this.getWindow());
        initComponent();

    }

    public void initComponent() {
        httpUtils = new HttpUtils();
        btn_code = (Button) findViewById(R.id.get_code);
        btn_code.setOnClickListener(this);
        btn_login = (Button) findViewById(R.id.login_in);
        btn_login.setOnClickListener(this);
        back_login = (ImageView) findViewById(R.id.login_back);
        back_login.setOnClickListener(this);
        // sHeight defaults to 0 when never stored; the back arrow's top margin is sHeight plus 30
        // pixels, so with 0 it sits 30 px from the top and 40 px from the left.
        mPreferences = getSharedPreferences("thome", Context.MODE_APPEND);
        int sHeight = mPreferences.getInt("sHeight", 0);
        System.out.println("高度" + sHeight);
        // The cast needs the back arrow's parent to be a LinearLayout; any other parent type
        // throws ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) back_login.getLayoutParams();
        params.setMargins(40, sHeight + 30, 0, 0);
        back_login.setLayoutParams(params);
        editPass = (EditText) findViewById(R.id.pass_num);
        editTel = (EditText) findViewById(R.id.tel_num);
        // Both fields share this watcher, so typing in either one re-evaluates the login button.
        editTel.addTextChangedListener(this);
        editPass.addTextChangedListener(this);
        preferences = MyApplication.ApplicationContext.getSharedPreferences("thome", Context.MODE_APPEND);
    }

    /**
     * Only on API levels above 19 is the translucent status flag OR-ed into the window's existing
     * flags, keeping the others set; on 19 and below the window is left as it is.
     */
    public static void setWindowStatus(Window window) {
        if (Build.VERSION.SDK_INT > 19) {
            WindowManager.LayoutParams localLayoutParams = window.getAttributes();
            localLayoutParams.flags = (
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
    }

    /**
     * 得到状态栏高度
     * @param context
     * @return
     */
    static int getStatusBarHeight(final Context context) {
        // The platform's status_bar_height dimension is looked up by name; an id of 0 means it was
        // not found, and then 0 is returned without calling getDimensionPixelSize.
        int statusBarHeight = 0;
        final Resources res = context.getResources();
        final int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    public void onClick(View v) {
        long currentTime = new Date().getTime();
        // Same rule as the other screens: taps less than or equal to 1000 ms after the last
        // accepted one are ignored, for all three views together.
        if (currentTime - lastClickTime > 1000L) {
            lastClickTime = currentTime;
            switch (v.getId()) {
                case R.id.login_back:
                    LoginActivity.this.finish();
                    break;
                case R.id.get_code:
                    RequestParams requestParams = new RequestParams();
                    String tel = editTel.getText().toString();
                    // Unlike the login branch, the number is not trimmed here, so a number with a
                    // trailing space fails the format check and shows the format warning.
                    if (tel.equals("")) {
                        findViewById(R.id.tel_warning).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tel_warning)).setText(getString(R.string.tel_no_null));
                    } else {
                        if (!isPhone(tel)) {
                            findViewById(R.id.tel_warning).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.tel_warning)).setText(getString(R.string.tel_no_format));
                        } else {
                            findViewById(R.id.tel_warning).setVisibility(View.GONE);
                            // The countdown starts before the request is sent and whatever its
                            // outcome, so the code button stays locked for 30 s even if sending
                            // fails.
                            downTimer.start();
                            // Only the phone number is posted; both callbacks are empty, so
                            // neither a reply nor a failure changes the screen.
                            requestParams.addBodyParameter("phone", tel);
                            final String url = REQUESTURL + GETCODE;
                            httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                }
                            });
                        }
                    }
                    break;
                case R.id.login_in:
                    // The checks here use the trimmed number, while the request body below takes
                    // the raw text of both fields.
                    if (editTel.getText().toString().trim().equals("")) {
                        Log.i("zhanghao____1", "onClick: ");
                        findViewById(R.id.tel_warning).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tel_warning)).setText(getString(R.string.tel_no_null));
                    } else if (isPhone(editTel.getText().toString().trim()) == false) {
                        Log.i("zhanghao____2", "onClick: ");
                        findViewById(R.id.tel_warning).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tel_warning)).setText(getString(R.string.tel_no_format));
                    } else {
                        Log.i("zhanghao____3", "onClick: ");
                        findViewById(R.id.tel_warning).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.tel_warning)).setText("");
                        RequestParams loginParams = new RequestParams();
                        final String urlLogin = REQUESTURL + GETLOGIN;
                        // The code typed into the second field travels as phone_code next to the
                        // phone number.
                        loginParams.addBodyParameter("phone_code", editPass.getText().toString());
                        loginParams.addBodyParameter("phone", editTel.getText().toString());
                        httpUtils.send(HttpRequest.HttpMethod.POST, urlLogin, loginParams, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                Log.i("login_activity", "onSuccess: " + responseInfo);
                                String result = responseInfo.result;
                                // the response body carries the token, so only its size is logged
                                Log.i("login_activity", "onSuccess: " + " result" + "  " + (result == null ? 0 : result.length()));
                                Gson gson = new GsonBuilder().create();
                                // Gson returns null for an empty body, and a malformed body is
                                // caught and also leaves null; both then go through onFailure, so
                                // the user sees the same toast as for a network error.
                                UserInformation userInformation = null;
                                try {
                                    userInformation = gson.fromJson(result, UserInformation.class);
                                } catch (JsonSyntaxException e) {
                                    // a non-JSON body: a failed login, as an empty one
                                }
                                if (userInformation == null) {
                                    onFailure(null, null);
                                } else if (userInformation.getError() == null) {
                                    findViewById(R.id.code_warning).setVisibility(View.GONE);
                                    findViewById(R.id.tel_warning).setVisibility(View.GONE);
                                    // commit writes synchronously, so the token and flags are
                                    // stored before the result is set and the screen finishes.
                                    sharedEditor = preferences.edit();
                                    sharedEditor.putString("token", userInformation.getData().getToken());
                                    sharedEditor.putBoolean("isLogin", true);
                                    sharedEditor.putString("phone", editTel.getText().toString());
                                    // getName's result is cast to String, so it must hold a String
                                    // or null or the cast throws.
                                    sharedEditor.putString("user_name", (String) (userInformation.getData().getName()));
                                    sharedEditor.commit();
                                    Log.i("qwuhjxkdodk", "onSuccess: " + "token saved " + !preferences.getString("token", "").equals(""));
                                    Log.i("qwuhjxkdodk", "onSuccess: " + userInformation.getData().getName());//昵称
                                    Intent intent = new Intent();
                                    intent.putExtra("name", (String) (userInformation.getData().getName()));
                                    // Result code 22 with the "name" extra hands the nickname back
                                    // to the screen that started this one.
                                    LoginActivity.this.setResult(22, intent);
                                    LoginActivity.this.finish();
                                } else if (userInformation.getError().equals("CODE-ERROR")) {
                                    findViewById(R.id.code_warning).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.code_warning)).setText(getString(R.string.code_error));
                                } else if (userInformation.getError().equals("TOKEN-ERROR")) {
                                    findViewById(R.id.tel_warning).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tel_warning)).setText(getString(R.string.tel_error));
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                Log.i("login_activity", "onFailure: " + error);
                                Log.i("login_activity", "onFailure: " + msg);
                                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                            }

                        });

                    }
                    break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * 字体改变状态时，提示文字消失
     * @param s
     * @param start
     * @param before
     * @param count
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ((TextView) findViewById(R.id.tel_warning)).setText("");
        ((TextView) findViewById(R.id.code_warning)).setText("");
    }

    /**
     * 字改变后调用
     * @param s
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Neither field is trimmed, so a single space counts as text: " " in the code field plus
        // any phone text enables the button.
        String tel = editTel.getText().toString();
        String pass = editPass.getText().toString();
        // An empty phone or code disables the button and shows the inactive background; otherwise
        // the selector background is applied and the button is enabled.
        if ((tel.equals("")) || (pass.equals(""))) {
            btn_login.setEnabled(false);
            btn_login.setBackgroundResource(R.drawable.btn_unable);
        } else if ((!tel.equals("")) && (!pass.equals(""))) {
            btn_login.setBackgroundResource(R.drawable.login_selector);
            btn_login.setEnabled(true);
        }
    }

    /**
     * 定时器
     */
    CountDownTimer downTimer = new CountDownTimer(1000 * 30, 1000) {
        // Ticks every second for 30 s; integer division turns the remaining milliseconds into
        // whole seconds, so 29,950 ms shows "29 s", and the button is disabled again on each tick.
        @Override
        public void onTick(long millisUntilFinished) {
            btn_code.setText((millisUntilFinished / 1000) + " s");
            btn_code.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // When the countdown ends the original label returns and a new code can be requested.
            btn_code.setText(getString(R.string.get_code));
            btn_code.setEnabled(true);
        }
    };

    /**
     * Accepts exactly 11 digits: a 1, a second digit from 3 to 9, then nine more digits; matches()
     * needs the whole string to fit, so a 13-prefixed 11-digit string passes while a 12-prefixed
     * one or a 10-digit one fails. A null input would throw.
     */
    public static boolean isPhone(String inputText) {
        Pattern p = Pattern.compile("^((14[0-9])|(13[0-9])|(15[0-9])|(16[0-9])|(18[0-9])|(17[0-9])|(19[0-9]))\\d{8}$");
        Matcher m = p.matcher(inputText);
        return m.matches();
    }
}
