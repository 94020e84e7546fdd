/*
 * Edits one profile field, the user's name or the address, depending on the "update_type" value in
 * the shared "thome" preferences. onCreate builds the layout and opens the preferences, and
 * onResume then sets the label and fills the editor from the stored value. Confirm sends a PUT
 * carrying the stored token and the edited field. When the JSON reply has an "error" of "null",
 * the callback writes the sent text to the same preferences and closes the screen, so later
 * screens read the new value from there.
 */
package com.rensadex.thome;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.rensadex.thome.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends Activity implements View.OnClickListener {
    /**
     * Target of the PUT sent when confirm is tapped.
     */
    private final String REQUESTURL = "https://web.example/api/rthome/1.3/users/mine";
    private EditText updateEditor;
    /**
     * Re-read on every onResume. Both onClick and the reply callback compare it with "name" and
     * "address"; any other value sends no field and stores nothing.
     */
    private String type;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Opened through the activity context, while preferences opens the same "thome" file through
     * the application context.
     */
    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update);
        setWindowStatus(getWindow());
        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so preferences has already been assigned by initComponent.
        // Reading the type here picks up a value changed while this screen was in the background.
        type = preferences.getString("update_type", "");
        // An empty or unknown type leaves the label and the editor as the layout defines them.
        if (!type.equals("")) {
            if (type.equals("name")) {
                TextView textView = (TextView) findViewById(R.id.update_type);
                textView.setText(getString(R.string.notify_name));
                // With no stored name the editor shows a hint instead of text, so confirm would
                // send an empty string unless the user types.
                if (preferences.getString("user_name", "").equals("")) {
                    updateEditor.setHint(getString(R.string.input_name));
                } else {
                    updateEditor.setText(preferences.getString("user_name", ""));
                }
            } else if (type.equals("address")) {
                TextView textView = (TextView) findViewById(R.id.update_type);
                textView.setText(getString(R.string.notify_address));
                if (preferences.getString("address", "").equals("")) {
                    updateEditor.setHint(getString(R.string.input_address));
                } else {
                    updateEditor.setText(preferences.getString("address", ""));
                }
            }
        }
        // Puts the cursor after any prefilled text. An empty editor gives position 0.
        updateEditor.setSelection(updateEditor.getText().toString().length());
    }

    /**
     * 对于API 19以上的系统，设置状态栏半透明
     */
    public static void setWindowStatus(Window window) {
        // Only versions strictly above KITKAT get the flag.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = window.getAttributes();
            // ORing keeps every flag already set on the window and adds translucent status.
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
    }

    private void initComponent() {
        RelativeLayout info_update = (RelativeLayout) findViewById(R.id.info_update);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) info_update.getLayoutParams();
        mPreferences = this.getSharedPreferences("thome", MODE_APPEND);
        // The top margin comes from "sHeight" stored elsewhere in "thome". If it is absent the
        // margin is 0 and the panel sits at the top edge.
        int sHeight = mPreferences.getInt("sHeight", 0);
        params.setMargins(0, sHeight, 0, 0);
        info_update.setLayoutParams(params);
        updateEditor = (EditText) findViewById(R.id.update_editor);
        Button back = (Button) findViewById(R.id.update_previous);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateActivity.this.finish();
            }
        });
        Button confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        // This must run before onResume and onClick, which read preferences without a null check.
        // onCreate calls initComponent for that reason.
        preferences = MyApplication.ApplicationContext.getSharedPreferences("thome", MODE_APPEND);
    }

    private static int getStatusBarHeight(Context context) {
        int result = 0;

        Resources res = context.getResources();
        // Looks up the platform's status bar dimension by name. An id of 0 means it was not found,
        // and the method then returns 0.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                RequestParams updateParams = new RequestParams();
                // Declared final so the anonymous callback can read it after onClick returns.
                final String text = updateEditor.getText().toString();
                Log.i("updatestate", "onClick: " + (preferences.contains("token") ? "token present" : "meiyou"));
                // With no stored token the header is sent as an empty string.
                updateParams.addHeader("access-token", preferences.getString("token", ""));
                if (type.equals("name")) {
                    Log.i("updatestate", "onClick:  name   " + updateEditor.getText().toString());
                    updateParams.addBodyParameter("user[name]", updateEditor.getText().toString());
                } else if (type.equals("address")) {
                    Log.i("updatestate", "onClick:  address   " + updateEditor.getText().toString());
                    updateParams.addBodyParameter("user[address]", updateEditor.getText().toString());
                }
                HttpUtils httpUtils = new HttpUtils();
                // The reply arrives asynchronously; the text sent is what gets stored.
                httpUtils.send(HttpRequest.HttpMethod.PUT, REQUESTURL, updateParams, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            editor = preferences.edit();
                            // getString throws if "error" is missing, which lands in the catch
                            // block. A JSON null or the literal string "null" both read as "null"
                            // and count as success. Any other error value leaves the screen open
                            // with nothing saved and no message.
                            if (jsonObject.getString("error").equals("null")) {
                                if (type.equals("name")) {
                                    editor.putString("user_name", text);
                                } else if (type.equals("address")) {
                                    editor.putString("address", text);
                                }
                                // commit writes the change before finish, so the previous screen
                                // sees the new value when it resumes.
                                editor.commit();
                                UpdateActivity.this.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Shown only on transport or HTTP failure. A reply that arrives but
                        // carries an error shows nothing.
                        Toast.makeText(UpdateActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            default:
                break;
        }
    }
}
