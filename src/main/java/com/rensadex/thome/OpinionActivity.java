/*
 * Feedback screen that posts the text typed into one field to the feedbacks endpoint, sending the
 * stored login token as a header. The content area is pushed down by a stored height, a back
 * button closes the screen, and the submit button accepts at most one tap per second. Blank text
 * is refused with a toast. A reply whose error field is JSON null clears the field and confirms,
 * while an unparsable reply or a network failure shows a failure toast.
 */
package com.rensadex.thome;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.rensadex.thome.application.MyApplication;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OpinionActivity extends Activity implements View.OnClickListener {

    /**
     * Both preference fields open "thome": this one, from the activity context, supplies the
     * layout height, while sharedPreferences, from the application context, supplies the token.
     */
    private SharedPreferences mPreferences;
    SharedPreferences sharedPreferences;
    private final String REQUESTURL = "https://api.example/api/rthome/1.3/feedbacks";
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_opinion);
        setWindowStatus(OpinionActivity.this.getWindow());
        initComponent();

    }

    /**
     * 状态样式改变
     * @param window
     */
    public static void setWindowStatus(Window window) {
        // Only above API level 19 is the translucent status flag OR-ed into the existing window
        // flags; other flags stay set.
        if (Build.VERSION.SDK_INT > 19) {
            WindowManager.LayoutParams localLayoutParams = window.getAttributes();
            localLayoutParams.flags = (
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
    }

    /**
     * 控件实例化
     */
    private void initComponent() {
        // The cast needs the content view's parent to be a RelativeLayout; its top margin becomes
        // the stored sHeight in pixels, or 0 if none was stored.
        RelativeLayout opinion = (RelativeLayout) findViewById(R.id.opinion);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) opinion.getLayoutParams();
        mPreferences = getSharedPreferences("thome", Context.MODE_APPEND);
        int sHeight = mPreferences.getInt("sHeight", 0);
        params.setMargins(0, sHeight, 0, 0);
        opinion.setLayoutParams(params);
        Button opinion_previous = (Button) findViewById(R.id.opinion_previous);
        opinion_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpinionActivity.this.finish();
            }
        });
        sharedPreferences = MyApplication.ApplicationContext.getSharedPreferences("thome", Context.MODE_APPEND);
        Button commit = (Button) findViewById(R.id.commit);
        commit.setOnClickListener(this);
    }

    /**
     * 得到状态栏高度
     * @param context
     * @return
     */
    private static int getStatusBarHeight(final Context context) {
        // The platform status_bar_height dimension is looked up by name, and 0 is returned when
        // the id is 0 because the resource does not exist.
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
        // The first tap always passes because lastClickTime starts at 0; later taps within 1000 ms
        // of the last accepted one are ignored.
        if (currentTime - lastClickTime > 1000L) {
            lastClickTime = currentTime;
            final EditText opinionText = (EditText) findViewById(R.id.opinion_text);
            // The blank check uses trimmed text, so "   " only gets the prompt toast, while the
            // request body sends the untrimmed text.
            String text = opinionText.getText().toString().trim();
            if (!text.equals("")) {
                RequestParams params = new RequestParams();
                HttpUtils httpUtils = new HttpUtils();
                // The header is sent even with no stored token, carrying an empty value in that
                // case.
                params.addHeader("access-token", "" + sharedPreferences.getString("token", ""));
                params.addBodyParameter("content", opinionText.getText().toString());
                httpUtils.send(HttpRequest.HttpMethod.POST, REQUESTURL, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // JSONObject.NULL prints as "null", so a JSON null error reads as the
                            // string "null"; a missing error key throws JSONException and leads to
                            // the failure toast, and any other error value shows no message at
                            // all.
                            JSONObject object = new JSONObject(responseInfo.result);
                            String error = object.get("error").toString();
                            if (error.equals("null")) {
                                opinionText.setText("");
                                opinionText.setHint(getString(R.string.want_say));
                                // The success toast is posted to the UI thread through
                                // runOnUiThread.
                                OpinionActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(OpinionActivity.this, "意见已反馈", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // This failure toast is shown directly from the callback, without
                            // runOnUiThread.
                            Toast.makeText(OpinionActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The network-failure toast is posted to the UI thread through
                        // runOnUiThread.
                        OpinionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OpinionActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            } else {
                // Empty or whitespace-only feedback is never sent, and the user is asked to fill
                // it in.
                Toast.makeText(this, "请填写反馈意见", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
