/*
 * Shows the signed-in user's name and avatar, and sends taps on its buttons and rows to other
 * screens. Users who are not logged in go to the login screen with request code 11 instead.
 * onResume and onHiddenChanged both redraw the views from the "thome" preferences keys isLogin,
 * user_name, phone, isUpdated and icon_path. When login returns result 22, onActivityResult
 * fetches the profile with the stored token, writes it to preferences and, if a head picture
 * exists, calls downloadOSSClient. That method downloads the avatar, sets isUpdated and saves the
 * image at the path stored in icon_path, so later redraws read it from disk.
 */
package com.rensadex.thome.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.rensadex.thome.GuideDistributionActivity;
import com.rensadex.thome.InformationActivity;
import com.rensadex.thome.InstallActivity;
import com.rensadex.thome.LoginActivity;
import com.rensadex.thome.OpinionActivity;
import com.rensadex.thome.R;
import com.rensadex.thome.Utils.RoundImagView;
import com.rensadex.thome.beans.OSSAccess;
import com.rensadex.thome.beans.UploadUtils;
import com.rensadex.thome.beans.UserInformation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.xutils.x;

public class Personal2Fragment extends Fragment implements View.OnClickListener {
    /**
     * Written by the download callback and read by the thread waiting on that download. It is
     * reset to null before each new download starts.
     */
    private Bitmap downBitmap;
    /**
     * Created in onCreate together with sharedPreferences. Every other method uses both, so they
     * must not run before onCreate. Edits take effect only on commit.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    Button btn_settings;
    Button btn_help;
    Button login_in_out;
    Button btn_net;
    RoundImagView roundImagView;
    TextView textView;
    /**
     * One instance serves both the profile request and the credential request in
     * downloadOSSClient.
     */
    private HttpUtils httpUtils;
    /**
     * Both this field and context are set in onCreateView and are only logged afterwards, in
     * onHiddenChanged.
     */
    private Fragment fragment;
    private Context context;
    /**
     * Profile endpoint, called with the token in an access-token header.
     */
    private final String CHECKUSER = "https://web.vendor.example/api/rthome/1.3/users/mine";
    private final String LOCAL_FILE = "/storage/emulated/0/";
    /**
     * Bucket holding avatars; the object key inside it is the user's token.
     */
    private final String BUCKETNAME = "head-bucket";

    public static final String Net_Down_Url = "http://10.0.70.190:7001/app/update";

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i("Personal2Fragment", "onCreate: "+getActivity());
        super.onCreate(savedInstanceState);
        // Every preference key this fragment reads or writes lives in this one "thome" file.
        sharedPreferences = getContext().getSharedPreferences(
                "thome", Context.MODE_APPEND);
        editor = sharedPreferences.edit();
        httpUtils = new HttpUtils();
    }

    /**
     * Milliseconds of the last accepted click. It is shared by all buttons, so one 1000 ms window
     * covers every button, not each one alone.
     */
    private long lastClickTime;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("Personal2Fragment", "onCreateView: "+getActivity());
        View view = inflater.inflate(R.layout.fragment_personal2, container, false);
        roundImagView = (RoundImagView) view.findViewById(R.id.user_icon);
        textView = (TextView) view.findViewById(R.id.personal_name);
        login_in_out = (Button) view.findViewById(R.id.login_in_out);
        // onResume hides this button while logged in, so in practice it is reached only when
        // logged out.
        login_in_out.setOnClickListener(this);

        // The buttons and their surrounding rows share one listener. Each button and its row fall
        // into the same case in onClick, so tapping either does the same thing.
        view.findViewById(R.id.btn_settings).setOnClickListener(this);
        view.findViewById(R.id.btn_help).setOnClickListener(this);
        view.findViewById(R.id.btn_net_settings).setOnClickListener(this);

        view.findViewById(R.id.percentrelative_peiwang).setOnClickListener(this);
        view.findViewById(R.id.percentrelative_bangzhu).setOnClickListener(this);
        view.findViewById(R.id.percentrelative_shezhi).setOnClickListener(this);
        view.findViewById(R.id.user_icon).setOnClickListener(this);

        context = getActivity();
        fragment = getTargetFragment();
        return view;
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        long presentTime = new Date().getTime();
        // Debounce: a click counts only if more than 1000 ms have passed since the last accepted
        // click. Ignored clicks do not move lastClickTime, so clicks at 5000, 5600 and 6100 ms give
        // accept, ignore, accept. lastClickTime starts at 0, so the first click always passes.
        if (presentTime - lastClickTime > 1000) {
            lastClickTime = presentTime;
            // The settings, help and network cases open their screen only when isLogin is true.
            // Otherwise they start the login screen with request code 11, whose result 22 is
            // handled in onActivityResult.
            switch (v.getId()) {
                case R.id.user_icon:
                    if (sharedPreferences.getBoolean("isLogin", false)) {
                        intent = new Intent(getActivity(), InformationActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, 11);
                    }
                    break;
                case R.id.percentrelative_shezhi:
                case R.id.btn_settings:
                    if (sharedPreferences.getBoolean("isLogin", false)) {
                        intent = new Intent(getActivity(), InstallActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, 11);
                    }
                    break;
                case R.id.percentrelative_bangzhu:
                case R.id.btn_help:
                    if (sharedPreferences.getBoolean("isLogin", false)) {
                        intent = new Intent(getActivity(), OpinionActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, 11);
                    }
                    break;
                case R.id.login_in_out:
                    // Unlike the other cases, this one does not check isLogin.
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 11);
                    break;
                case R.id.percentrelative_peiwang:
                case R.id.btn_net_settings:
                    if (sharedPreferences.getBoolean("isLogin", false)) {
                        intent = new Intent(getActivity(), GuideDistributionActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, 11);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The boxed Boolean always comes from getBoolean with a non-null default, so unboxing it
        // in the test below cannot fail.
        Boolean isLogin = sharedPreferences.getBoolean("isLogin", false);
        Log.i("diercidenglu1", "onResume:" + sharedPreferences.getString("icon_path", "meiyou"));
        Log.i("diercidenglu1", "onResume:" + sharedPreferences.getBoolean("isUpdated", false));
        Log.i("diercidenglu1", "onResume:" + sharedPreferences.getBoolean("isLogin", false));
        Log.i("diercidenglu1", "onResume:" + sharedPreferences.getString("user_name", "meiyou"));
        if (isLogin) {
            login_in_out.setVisibility(View.INVISIBLE);
            Log.i("diercidenglu2", "onResume:" + sharedPreferences.getString("icon_path", "meiyou"));
            Log.i("diercidenglu2", "onResume:" + sharedPreferences.getBoolean("isUpdated", false));
            Log.i("diercidenglu2", "onResume:" + sharedPreferences.getBoolean("isLogin", false));
            Log.i("diercidenglu2", "onResume:" + sharedPreferences.getString("user_name", "meiyou"));
            // The label falls back in two steps: a non-empty user_name, then phone, then the
            // literal default when phone is also missing. For example, user_name "" and phone
            // "138" show "138".
            if (sharedPreferences.getString("user_name", "").equals("")) {
                Log.i("qweadzxc", "onResume: " + sharedPreferences.getString("phone", "游客"));
                textView.setText(sharedPreferences.getString("phone", "游客"));
            } else {
                Log.i("qweadzxc", "onResume: " + sharedPreferences.getString("user_name", ""));
                textView.setText(sharedPreferences.getString("user_name", ""));
            }

            if (sharedPreferences.getString("login_type", "").equals("")) {

            }

            // isUpdated is set only by the download callback. The avatar is read from icon_path
            // only if that file exists. If the file is missing, the image and text set above are
            // kept.
            if (sharedPreferences.getBoolean("isUpdated", false)) {
                File file = new File(sharedPreferences.getString("icon_path", ""));
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(sharedPreferences.getString("icon_path", ""));
                    roundImagView.setImageBitmap(bitmap);
                    if (sharedPreferences.getString("user_name", "").equals("")) {
                        // With a saved avatar and no user name, the phone plus a fixed suffix
                        // replaces the plain phone set above.
                        textView.setText(sharedPreferences.getString("phone", "") + " 游客");

                    } else {
                        textView.setText(sharedPreferences.getString("user_name", ""));
                    }
                }
            } else {
                roundImagView.setImageResource(R.mipmap.new_logo);
            }


        } else {
            // Logged out: the name, avatar and button are reset, so a previous user's data never
            // stays on screen.
            textView.setText("游客");
            roundImagView.setImageResource(R.mipmap.new_logo);
            login_in_out.setVisibility(View.VISIBLE);
            login_in_out.setText(getString(R.string.go_login));

        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 11 is the request code used for every login launch in onClick. 22 is the result this
        // branch accepts as a completed login.
        if (requestCode == 11 && resultCode == 22) {
            Log.i("trytttttt", "onActivityResult: " + (data != null ? data.getStringExtra("name") : null));
            // An extra that is missing, null or empty falls back to the stored phone number.
            if (data != null && data.getStringExtra("name") != null && (data.getStringExtra("name").length() > 0)) {
                textView.setText(data.getStringExtra("name"));
            } else {
                textView.setText(sharedPreferences.getString("phone", ""));
            }
            RequestParams checkParams = new RequestParams();//创建参数
            // An expiry of zero keeps the xUtils cache from answering, so each profile GET reaches
            // the server.
            httpUtils.configCurrentHttpCacheExpiry(0);
            checkParams.addHeader("access-token", sharedPreferences.getString("token", ""));
            httpUtils.send(HttpRequest.HttpMethod.GET, CHECKUSER, checkParams, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String res = responseInfo.result;
                    Log.d("用户信息", "" + res);
                    Log.i("用户信息", "" + res);
                    Gson gson = new GsonBuilder().create();
                    // A null error field means success; on any error nothing is written to
                    // preferences.
                    UserInformation userInformation = gson.fromJson(res, UserInformation.class);
                    if (userInformation.getError() == null) {
                        Log.i("login_activity", "onSuccess 回调: " + userInformation.getData());

                        // The avatar path is derived from the token, e.g. token "abc" gives
                        // <app files>/Heads/abc.png, private to the app. It must stay in step with
                        // the directory and token passed to UploadUtils.savePhoto in
                        // downloadOSSClient.
                        editor.putString("icon_path", getActivity().getFilesDir().getAbsolutePath() + "/Heads/" + sharedPreferences.getString("token", "") + ".png");

                        // Missing name and address are stored as "" rather than left unset, so the
                        // equals("") checks in onResume treat them as absent.
                        if (userInformation.getData().getName() == null) {

                            editor.putString("user_name", "");

                        } else {
                            editor.putString("user_name", userInformation.getData().getName().toString());
                        }
                        if (userInformation.getData().getAddress() == null) {

                            editor.putString("address", "");

                        } else {
                            editor.putString("address", userInformation.getData().getAddress().toString());
                        }
                        // login_type is written only when the phone is checked; otherwise any
                        // earlier value stays as it is.
                        if (userInformation.getData().isPhone_checked()) {

                            editor.putString("login_type", getString(R.string.login_type));
                        }
                        Log.i("qeqwrefsda___2", "onSuccess: " + userInformation.getData().getUrl_head_pic());


                        // A null URL and the literal text "null" both skip the download. For
                        // example, a server value of "null" leaves isUpdated untouched and the
                        // logo in place.
                        if (userInformation.getData().getUrl_head_pic() != null) {
                            Log.d("用户头像信息", "用户还未上传过头像");
                            if (!userInformation.getData().getUrl_head_pic().equals("null")) {

                                // The image is bound straight from the URL so it shows at once.
                                // The OSS download then fetches the copy that gets stored on disk.
                                x.image().bind(roundImagView, String.valueOf(userInformation.getData().getUrl_head_pic()));
                                downloadOSSClient(BUCKETNAME, sharedPreferences.getString("token", ""));

                            }
                        }

                        // commit writes the profile fields synchronously. isUpdated is committed
                        // separately in the download callback, which can finish later.
                        editor.commit();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Toast.makeText(getActivity(), "获取用户信息失败", Toast.LENGTH_SHORT).show();
                }
            });


        } else if (requestCode == 33 && resultCode == 44) {
            // Request 33 with result 44 only redraws the avatar from icon_path. It does not fetch
            // anything.
            File file = new File(sharedPreferences.getString("icon_path", ""));
            Log.i("qeqwrefsda", "onActivityResult: " + sharedPreferences.getString("icon_path", ""));
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(sharedPreferences.getString("icon_path", ""));
                roundImagView.setImageBitmap(bitmap);

                textView.setText(sharedPreferences.getString("phone", "") + " 游客");
            }
        }
    }

    /**
     * Fetches temporary STS credentials, then downloads the object named by token from the given
     * bucket. If a bitmap is decoded, it is shown and saved under Heads.
     */
    private void downloadOSSClient(final String bucketName, final String token) {
        // 10 s connect and socket timeouts, up to 5 parallel requests and 2 retries after a
        // failure.
        final ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(10 * 1000); // 连接超时
        conf.setSocketTimeout(10 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSSLog.enableLog();
        final String CHECKOSS = "https://cloud.iot.vendor.example/api/bigdata/cloud/v1.3/users/sts";
        // The credential request sends no token header, unlike the profile request.
        httpUtils.send(HttpRequest.HttpMethod.GET, CHECKOSS, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                final Gson gson = new GsonBuilder().create();
                if (responseInfo.result != null) {
                    final OSSAccess ossAccess = gson.fromJson(responseInfo.result, OSSAccess.class);
                    // Key id, secret and security token all come from the STS response and are
                    // used only by this client.
                    OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossAccess.getCredentials().getAccessKeyId(), ossAccess.getCredentials().getAccessKeySecret(), ossAccess.getCredentials().getSecurityToken());
                    OSS oss = new OSSClient(getActivity(), "https://oss-cn-shanghai.aliyuncs.com", credentialProvider, conf);
                    // The object key is the token, the same name savePhoto gives the local file.
                    GetObjectRequest get = new GetObjectRequest(bucketName, token);
                    // No bitmap of an earlier download may stand for this one.
                    downBitmap = null;
                    // Resolved here on the calling thread, before the worker thread below starts.
                    final String heads = getActivity().getFilesDir().getAbsolutePath() + "/Heads";
// 异步下载
                    final OSSAsyncTask<GetObjectResult> task = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                        @Override
                        public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                            // 请求成功
                            Log.d("网络更新", "下载成功");
                            // 获取字节输入流对象
                            InputStream is = result.getObjectContent();

                            // decodeStream returns null when the bytes are not an image. The
                            // waiting thread then skips both display and saving.
                            downBitmap = BitmapFactory.decodeStream(is);

                            // This flag makes onResume and onHiddenChanged load the avatar from
                            // icon_path from now on.
                            editor.putBoolean("isUpdated", true);
                            editor.commit();

                            // The stream is closed only after decoding has read it.
                            if (is != null) {
                                try {
                                    // 最终要将该字节输入流对象关闭
                                    is.close();
                                } catch (IOException e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

                        }
                    });

                    // A thread of its own waits until the async download has finished, so
                    // downBitmap has been written by the OSS callback before it is read below,
                    // and the views are set on the main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            task.waitUntilFinished(); // 等待任务完成
                            // Copied to a final local so the Runnable below gets this value even
                            // if downBitmap is reassigned later.
                            final Bitmap bitmap = downBitmap;
                            if (bitmap!=null){
                                Log.i("qeqwrefsda___1", "onSuccess: " );
                                // post runs the view updates on the main thread, because this
                                // thread must not touch views.
                                roundImagView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        roundImagView.setImageBitmap(bitmap);
                                        if (sharedPreferences.getString("user_name", "").equals("")) {
                                            textView.setText(sharedPreferences.getString("phone", "") + " 游客");
                                        }
                                    }
                                });
                                // Saving runs on this worker thread, so file writing stays off the
                                // main thread. It uses the Heads directory and the token as the
                                // file name, matching icon_path.
                                UploadUtils.savePhoto(bitmap, heads, sharedPreferences.getString("token", ""));
                            }
                        }
                    }.start();

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });


    }


    @SuppressLint("ResourceType")
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("Personal2Fragment", "onHiddenChanged: "+hidden);
        Log.i("Personal2Fragment", "onHiddenChanged: "+getActivity());
        Log.i("Personal2Fragment", "onHiddenChanged: "+context);
        Log.i("Personal2Fragment", "onHiddenChanged: "+fragment);
        // Same decision as onResume, with two differences: when isUpdated is false the current
        // image is kept rather than reset to the logo, and with a saved avatar and a user name the
        // text is not set again.
        Boolean isLogin = sharedPreferences.getBoolean("isLogin", false);
        if (isLogin) {
            login_in_out.setVisibility(View.INVISIBLE);
            Log.i("ajshdjc", "onHiddenChanged: " + sharedPreferences.getString("user_name", ""));
            if (sharedPreferences.getString("user_name", "").equals("")) {
                Log.i("qweadzxc", "onResume: 1" + sharedPreferences.getString("phone", "游客"));
                textView.setText(sharedPreferences.getString("phone", "游客"));
            } else {
                Log.i("qweadzxc", "onResume: 2" + sharedPreferences.getString("user_name", ""));
                textView.setText(sharedPreferences.getString("user_name", ""));
            }

            if (sharedPreferences.getString("login_type", "").equals("")) {

            }

            if (sharedPreferences.getBoolean("isUpdated", false)) {
                File file = new File(sharedPreferences.getString("icon_path", ""));
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(sharedPreferences.getString("icon_path", ""));
                    roundImagView.setImageBitmap(bitmap);
                    if (sharedPreferences.getString("user_name", "").equals("")) {
                        textView.setText(sharedPreferences.getString("phone", "") + " 游客");

                    }
                }
            }


        } else {
            textView.setText("游客");
            roundImagView.setImageResource(R.mipmap.new_logo);
            login_in_out.setVisibility(View.VISIBLE);
            login_in_out.setText(getString(R.string.go_login));

        }


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only logs; all redrawing happens in onResume and onHiddenChanged.
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("Personal2Fragment", "setUserVisibleHint: "+isVisibleToUser);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
