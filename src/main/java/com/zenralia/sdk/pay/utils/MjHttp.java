/*
 * Sends the payment SDK's HTTP requests through AQuery and returns each asynchronous result to the
 * host. A request method builds its parameters, adds an MD5 signature over chosen values plus a
 * secret produced by buildSign, and fires the request. Its callback turns the HTTP status and JSON
 * body into a result code or JSON message. Results go to MjPaySdk when MjPaySdk.mIsStart is set.
 * Otherwise they go to a static method of whichever of three activity classes the stored context
 * is, and are dropped if it is none of them. The shared instance keeps the context it was first
 * built with.
 */
package com.zenralia.sdk.pay.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cyveto.zenralia.daydream.ZenraliaDaydreamActivity;
import com.cyveto.zenralia.unity.ZenraliaActivity;
import com.zenralia.sdk.pay.activity.UnityPlayerActivity;
import com.zenralia.sdk.pay.common.MjConfig;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName MjHttp
 * @Description HTTP请求
 */
public class MjHttp {

	/**
	 * Set once by getInstance. Later calls with another context still get this instance and its
	 * first context.
	 */
	private static MjHttp instance;
	/**
	 * Used for AQuery, the package name, metadata and version lookups, and to decide which
	 * activity class receives results.
	 */
	private Context context;

	/**
	 * 实例化http对象
	 * @Title: MjHttp
	 * @param context
	 */
	public MjHttp(Context context) {
		this.context = context;
	}

	/**
	 * 获取HTTP实例
	 * @Title: getInstance
	 * @param context
	 * @return
	 */
	public static MjHttp getInstance(Context context) {
		if (instance == null) {
			instance = new MjHttp(context);
		}
		return instance;
	}

	/**
	 * 商户认证
	 * @Title: merchantVerification
	 * @param merchantId
	 * @param appId
	 * @param appKey
	 */
	public void merchantVerification(final String merchantId, final String appId, final String appKey) {

		//判断入参是否正确
		if (merchantId == null || appId == null || appKey == null || "".equals(merchantId) || "".equals(appId) || "".equals(appKey)) {
			// A null or empty credential is reported as 11002 without any network request.
			if (MjPaySdk.mIsStart) {
				MjPaySdk.getInstance().onVerifyCallback("11002");
			} else {
				if (context instanceof UnityPlayerActivity) {
					UnityPlayerActivity.onVerifyCallback("11002");
				} else if (context instanceof ZenraliaActivity) {
					ZenraliaActivity.onVerifyCallback("11002");
				} else if (context instanceof ZenraliaDaydreamActivity) {
					ZenraliaDaydreamActivity.onVerifyCallback("11002");
				}
			}
			return;
		}

        AQuery aq = new AQuery(context);

        // keyList and valueList are parallel: entry n of one pairs with entry n of the other. The
        // add order must therefore stay aligned for the JSON built below.
        List<String> keyList = new ArrayList<String>();
        keyList.add("merchant_no");
        keyList.add("package_name");
        keyList.add("app_appid");
        keyList.add("app_appkey");

        List<String> valueList = new ArrayList<String>();
        valueList.add(0, merchantId);
        valueList.add(1, getPackageName());
        valueList.add(2, appId);
        valueList.add(3, appKey);

		// Signature input joins the four values with & and then appends the type-0 secret and
		// today's yyyy-MM-dd date. For values m, p, a and k this is m&p&a&k followed by the secret
		// and the date, and the substring removes the trailing & the loop leaves.
		String str = "";
		for (int i = 0, len = valueList.size(); i < len; i++) {
			str += valueList.get(i) + "&";
		}
		//请求json参数签名
		String verifySign = MD5Util.MD5(str.substring(0, str.length() - 1) + buildSign(0) + getCurrentDate());
		// The signature joins the lists only after being computed, so it appears in the JSON but
		// not in its own input.
		keyList.add("open_verify");
		valueList.add(verifySign);

		// Builds a flat JSON object by hand, e.g. {"merchant_no":"m",…,"open_verify":"sig"}. The
		// substring swaps the final comma for the closing brace.
		String open_id = "{";
		for (int i = 0, len = keyList.size(); i < len; i++) {
			open_id += "\"" + keyList.get(i) + "\":\"" + valueList.get(i) + "\",";
		}
        open_id = open_id.substring(0, open_id.length() - 1) + "}";

        Map<String, Object> params = new HashMap<String, Object>();
        // The whole JSON text is sent as one form field, encoded by urlEncode.
        params.put("open_id", urlEncode(open_id));

        String url = "https://open.vrpay.example/api/developer/merchantverify";
        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
            	String result = "";
            	// Only a 200 response whose code field is 2000 maps to 20000. A different code, a
            	// missing field or a non-200 response all give 10004.
            	if (status.getCode() == 200) {
            		try {
						result = object.getString("code");
						if ("2000".equals(result)) {
							result = "20000";
						} else {
							result = "10004";
						}
					} catch (JSONException e) {
						result = "10004";
						e.printStackTrace();
					}
            	} else {
            		result = "10004";
            	}

        		if (MjPaySdk.mIsStart) {
            		//独立模式
                	MjPaySdk.getInstance().onVerifyCallback(result);
                } else {
                	//游戏模式
                	if (context instanceof UnityPlayerActivity) {
						UnityPlayerActivity.onVerifyCallback(result);
					} else if (context instanceof ZenraliaActivity) {
						ZenraliaActivity.onVerifyCallback(result);
					} else if (context instanceof ZenraliaDaydreamActivity) {
						ZenraliaDaydreamActivity.onVerifyCallback(result);
					}
                }
            }
        });
	}
	
	/**
	 * 获取支付令牌
	 * @Title: getPayToken
	 * @param merchantId
	 * @param appId
	 * @param accessToken
	 * @param userId
	 * @param modou
	 * @param order
	 */
	public void getPayToken(String merchantId, String appId, String accessToken, String userId, String modou, String order) {
		AQuery aq = new AQuery(context);
	
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// Codes come from MjError by step name and case: 1 means success, -9 a server
				// status other than 1, -1 a non-200 or empty body, -2 unreadable JSON, -3 no
				// status. desc and paytoken are set only on success.
				String code = null;
				String desc = null;
				String paytoken = null;
				if (status != null) {
					try {
						if (status.getCode() == 200 && json != null) {
							if ("1".equals(json.getString("status"))) {
								desc = json.getString("result");
								paytoken = json.getString("paytoken");
								code = MjError.get("getToken", 1);
							} else {
								code = MjError.get("getToken", -9);
							}
						} else {
							code = MjError.get("getToken", -1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						code = MjError.get("getToken", -2);
					}
				} else {
					code = MjError.get("getToken", -3);
				}

				// The fixed string app_version_3.0 fills the fourth callback argument, the slot
				// where payMobi passes the returned appid.
				if (MjPaySdk.mIsStart) {
					//独立模式
					MjPaySdk.getInstance().onPayCallback(code, desc,
							merchantId, "app_version_3.0", paytoken);
				} else {
					//游戏模式
                	if (context instanceof UnityPlayerActivity) {
						UnityPlayerActivity.onPayCallback(code, desc,
								merchantId, "app_version_3.0", paytoken);
					} else if (context instanceof ZenraliaActivity) {
						ZenraliaActivity.onPayCallback(code, desc,
								merchantId, "app_version_3.0", paytoken);
					} else if (context instanceof ZenraliaDaydreamActivity) {
						ZenraliaDaydreamActivity.onPayCallback(code, desc,
								merchantId, "app_version_3.0", paytoken);
					}
                }
			}

		};
		
		StringBuffer params = new StringBuffer();
		params.append("merchant_no=").append(merchantId);
		params.append("&package_name=").append(getPackageName());
		params.append("&app_appid=").append(appId);
		params.append("&app_appkey=").append(accessToken);
		params.append("&orderno=").append(order);
		params.append("&userid=").append(userId);
		params.append("&amount=").append(modou);
		// The signature concatenates the same values as the query, in the same order and with no
		// separators, and ends with the type-1 secret. Changing either list alone makes them
		// disagree.
		StringBuffer paramsSign = new StringBuffer();
		paramsSign.append(merchantId).append(getPackageName());
		paramsSign.append(appId).append(accessToken);
		paramsSign.append(order).append(userId);
		paramsSign.append(modou).append(buildSign(1));
		params.append("&sign=").append(MD5Util.MD5(paramsSign.toString()));

		String url = "https://mall.api.vrpay.example/api?api=consume.vsdk.paytoken&" + params.toString();
		aq.ajax(url, JSONObject.class, cb);
	}

	/**
	 * 充值魔晶
	 * @Title: payMobi
	 * @param merchantId
	 * @param appId
	 * @param accessToken
	 * @param userId
	 * @param modou
	 * @param serverName
	 * @param paytoken
	 * @param order
	 */
	public void payMobi(String merchantId, String appId, String accessToken, String userId,
			String modou, String serverName, String paytoken, String order) {
		AQuery aq = new AQuery(context);
	
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
	
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				String code = null;
				String desc = null;
				String appid = null;
				if (status != null) {
					try {
						if (status.getCode() == 200 && json != null) {
							if ("1".equals(json.getString("status"))) {
								desc = json.getString("result");
								appid = json.getString("appid");
								code = MjError.get("payMobi", 1);
							} else {
								// On a server-side rejection, the server's msg is returned as desc
								// and also replaces the $1 placeholder in the -9 error text.
								desc = json.getString("msg");
								code = MjError.get("payMobi", -9);
								code = code.replace("$1", desc);
							}
						} else {
							code = MjError.get("payMobi", -1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						code = MjError.get("payMobi", -2);
					}
				} else {
					code = MjError.get("payMobi", -3);
				}
	
				if (MjPaySdk.mIsStart) {
					//独立模式
					MjPaySdk.getInstance().onPayCallback(code, desc,
							merchantId, appid, "");
				} else {
					//游戏模式
                	if (context instanceof UnityPlayerActivity) {
						UnityPlayerActivity.onPayCallback(code, desc,
								merchantId, appid, "");
					} else if (context instanceof ZenraliaActivity) {
						ZenraliaActivity.onPayCallback(code, desc,
								merchantId, appid, "");
					} else if (context instanceof ZenraliaDaydreamActivity) {
						ZenraliaDaydreamActivity.onPayCallback(code, desc,
								merchantId, appid, "");
					}
                }
			}
	
		};

		// Seconds since the epoch. The same value is both sent as time and signed, so it is read
		// only once.
		int currentTime = (int) (System.currentTimeMillis() / 1000);

		StringBuffer params = new StringBuffer();
		params.append("uid=").append(userId);	//游戏玩家UID
		params.append("&mobi=").append(modou);
		// The fixed mobile and version values are also part of the signature, so a change here
		// must be matched in paramsSign.
		params.append("&mobile=").append("13200000000");	//手机号码
		params.append("&version=").append("3.0.0-3.00.0112.1112");
		params.append("&remark=").append("");
		params.append("&platform=").append("2");
		params.append("&channel=").append("7");		//渠道
		params.append("&appid=").append(appId);
		params.append("&release_channel=").append("000");
		params.append("&time=").append(currentTime);
		params.append("&merchantid=").append(merchantId);
		params.append("&appkey=").append(accessToken);
		params.append("&package_name=").append(getPackageName());
		params.append("&sdk_version=").append("1.0.1");
		// server_name is the only value URL-encoded in this query.
		params.append("&server_name=").append(encodeValue(serverName));
		params.append("&paytoken=").append(paytoken);
		params.append("&client_order=").append(order);
		StringBuffer paramsSign = new StringBuffer();
		// Signed fields, in order: time, uid, mobi, mobile, version, platform, appid, then the
		// type-1 secret. The other query fields are not covered.
		paramsSign.append(currentTime).append(userId).append(modou);
		paramsSign.append("13200000000").append("3.0.0-3.00.0112.1112");
		paramsSign.append("2").append(appId).append(buildSign(1));
		params.append("&sign=").append(MD5Util.MD5(paramsSign.toString()));

        // When the DEVELOPER_APP_ID manifest metadata equals YOUR_DEBUG_APP_ID, the vsdkd endpoint
        // is used instead of vsdk.
        String url = MjPaySdkUtil.getCustomMetaData(context, "DEVELOPER_APP_ID").equals("YOUR_DEBUG_APP_ID")?
                "https://mall.api.vrpay.example/api?api=consume.vsdkd.paymobi" : "https://mall.api.vrpay.example/api?api=consume.vsdk.paymobi";
		aq.ajax(url + "&" + params.toString(), JSONObject.class, cb);
	}

	/**
	 * 魔晶充值(魔境App)
	 * @Title: payMobiForMjApp
	 * @param merchantId
	 * @param appId
	 * @param accessToken
	 * @param userId
	 * @param params
	 */
	public void payMobiForMjApp(String merchantId, String appId, String accessToken, String userId, HashMap<String, String> params) {
		AQuery aq = new AQuery(context);

		// The body is requested as a String and parsed in the callback, so a null body takes the
		// -1 branch instead of throwing.
		AjaxCallback<String> cb = new AjaxCallback<String>() {

			@Override
			public void callback(String url, String result, AjaxStatus status) {
				String code = null;
				String desc = null;
				String appid = null;
				String appkey = null;
				if (status != null) {
					try {
						JSONObject json = result == null ? null : new JSONObject(result);
						if (status.getCode() == 200 && json != null) {
							if ("1".equals(json.getString("status"))) {
								// On success desc carries out_trade_no, and the returned appid and
								// appkey fill the third and fourth callback arguments instead of
								// the merchant id.
								desc = json.getString("out_trade_no");
								appid = json.getString("appid");
								appkey = json.getString("appkey");
								code = MjError.get("payMobi", 1);
							} else {
								desc = json.getString("msg");
								code = MjError.get("payMobi", -9);
								code = code.replace("$1", desc);
							}
						} else {
							code = MjError.get("payMobi", -1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						code = MjError.get("payMobi", -2);
					}
				} else {
					code = MjError.get("payMobi", -3);
				}

				if (MjPaySdk.mIsStart) {
					//独立模式
					MjPaySdk.getInstance().onPayCallback(code, desc,
							appid, appkey, "");
				} else {
					//游戏模式
                	if (context instanceof UnityPlayerActivity) {
						UnityPlayerActivity.onPayCallback(code, desc,
								appid, appkey, "");
					} else if (context instanceof ZenraliaActivity) {
						ZenraliaActivity.onPayCallback(code, desc,
								appid, appkey, "");
					} else if (context instanceof ZenraliaDaydreamActivity) {
						ZenraliaDaydreamActivity.onPayCallback(code, desc,
								appid, appkey, "");
					}
                }
			}

		};

		int currentTime = (int) (System.currentTimeMillis() / 1000);
		// The app's own version name is both sent and signed, in place of the fixed version string
		// payMobi uses.
		String versionName = MjPaySdkUtil.getVersionName(context);

		StringBuffer requestParams = new StringBuffer();
		// Query values are URL-encoded, while the signature below uses the raw values. A key
		// missing from params is sent as the text null.
		requestParams.append("uid=").append(encodeValue(userId)); //游戏玩家UID
		requestParams.append("&mobi=").append(encodeValue(params.get("modou")));
		requestParams.append("&mobile=").append(encodeValue(params.get("mobile"))); //手机号码
		requestParams.append("&version=").append(encodeValue(versionName));
		requestParams.append("&remark=").append(encodeValue(params.get("remark")));
		requestParams.append("&platform=").append(encodeValue(params.get("platform")));
		requestParams.append("&channel=").append(encodeValue(params.get("channel"))); //渠道
		requestParams.append("&appid=").append(encodeValue(appId));
		requestParams.append("&release_channel=").append(encodeValue(params.get("release_channel")));
		requestParams.append("&time=").append(currentTime);
		requestParams.append("&res_id=").append(encodeValue(params.get("res_id")));
		requestParams.append("&res_type=").append(encodeValue(params.get("res_type")));
		requestParams.append("&res_title=").append(encodeValue(params.get("res_title")));
		requestParams.append("&business_id=").append(encodeValue(params.get("business_id")));
		requestParams.append("&business_name=").append(encodeValue(params.get("business_name")));
		StringBuffer paramsSign = new StringBuffer();
		// Mirrors payMobi's signed field order, with mobile and platform taken from params. A
		// missing map entry is appended as null on both the sending and signing sides.
		paramsSign.append(currentTime).append(userId).append(params.get("modou"));
		paramsSign.append(params.get("mobile")).append(versionName);
		paramsSign.append(params.get("platform")).append(appId).append(buildSign(1));
		requestParams.append("&sign=").append(MD5Util.MD5(paramsSign.toString()));

		String url = "https://mall.api.vrpay.example/api?api=consume.v3.paymobi";
		aq.ajax(url + "&" + requestParams.toString(), String.class, cb);
	}

	/**
	 * 模斗充值
	 * @Title: payModouForMjApp
	 * @param merchantId
	 * @param appId
	 * @param accessToken
	 * @param userId
	 * @param params
	 */
	public void payModouForMjApp(String merchantId, String appId, String accessToken, String userId, HashMap<String, String> params) {
		AQuery aq = new AQuery(context);

		AjaxCallback<String> cb = new AjaxCallback<String>() {

			@Override
			public void callback(String url, String result, AjaxStatus status) {
				String code = null;
				String desc = null;
				String appid = null;
				String appkey = null;
				if (status != null) {
					try {
						JSONObject json = result == null ? null : new JSONObject(result);
						if (status.getCode() == 200 && json != null) {
							if ("1".equals(json.getString("status"))) {
								desc = json.getString("out_trade_no");
								appid = json.getString("appid");
								appkey = json.getString("appkey");
								code = MjError.get("payMobi", 1);
							} else {
								desc = json.getString("msg");
								code = MjError.get("payMobi", -9);
								code = code.replace("$1", desc);
							}
						} else {
							code = MjError.get("payMobi", -1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						code = MjError.get("payMobi", -2);
					}
				} else {
					code = MjError.get("payMobi", -3);
				}

				if (MjPaySdk.mIsStart) {
					//独立模式
					MjPaySdk.getInstance().onPayCallback(code, desc,
							appid, appkey, "");
				} else {
					//游戏模式
                	if (context instanceof UnityPlayerActivity) {
						UnityPlayerActivity.onPayCallback(code, desc,
								appid, appkey, "");
					} else if (context instanceof ZenraliaActivity) {
						ZenraliaActivity.onPayCallback(code, desc,
								appid, appkey, "");
					} else if (context instanceof ZenraliaDaydreamActivity) {
						ZenraliaDaydreamActivity.onPayCallback(code, desc,
								appid, appkey, "");
					}
                }
			}

		};

		int currentTime = (int) (System.currentTimeMillis() / 1000);
		String versionName = MjPaySdkUtil.getVersionName(context);

		StringBuffer requestParams = new StringBuffer();
		requestParams.append("uid=").append(encodeValue(userId)); //游戏玩家UID
		// The amount is sent under the key modou and goes to the paymodou endpoint. These are the
		// only request differences from payMobiForMjApp.
		requestParams.append("&modou=").append(encodeValue(params.get("modou")));
		requestParams.append("&mobile=").append(encodeValue(params.get("mobile"))); //手机号码
		requestParams.append("&version=").append(encodeValue(versionName));
		requestParams.append("&remark=").append(encodeValue(params.get("remark")));
		requestParams.append("&platform=").append(encodeValue(params.get("platform")));
		requestParams.append("&channel=").append(encodeValue(params.get("channel"))); //渠道
		requestParams.append("&appid=").append(encodeValue(appId));
		requestParams.append("&release_channel=").append(encodeValue(params.get("release_channel")));
		requestParams.append("&time=").append(currentTime);
		requestParams.append("&res_id=").append(encodeValue(params.get("res_id")));
		requestParams.append("&res_type=").append(encodeValue(params.get("res_type")));
		requestParams.append("&res_title=").append(encodeValue(params.get("res_title")));
		requestParams.append("&business_id=").append(encodeValue(params.get("business_id")));
		requestParams.append("&business_name=").append(encodeValue(params.get("business_name")));
		StringBuffer paramsSign = new StringBuffer();
		// Parameter names are not signed, so the signature equals payMobiForMjApp's for the same
		// values.
		paramsSign.append(currentTime).append(userId).append(params.get("modou"));
		paramsSign.append(params.get("mobile")).append(versionName);
		paramsSign.append(params.get("platform")).append(appId).append(buildSign(1));
		requestParams.append("&sign=").append(MD5Util.MD5(paramsSign.toString()));

		String url = "https://mall.api.vrpay.example/api?api=consume.v3.paymodou";
		aq.ajax(url + "&" + requestParams.toString(), String.class, cb);
	}
	
	/**
	 * 获取魔晶余额
	 * @Title: getBalance
	 * @param userId
	 */
	public void getBalance(String userId) {
		//判断游戏玩家是否登录
		if ("".equals(userId)) {
			// An empty userId answers code 10001 with zero balances and makes no request. A null
			// userId is not equal to "" and goes on to the request.
			String message = buildBalanceJson("10001","用户未登录","0.0","0.0");
			if (MjPaySdk.mIsStart) {
				MjPaySdk.getInstance().onGetBalanceCallback(message);
			} else {
				sendUnityMessage("MjGetBalanceCallback", message);
			}
		} else {
			int currentTime = (int) (System.currentTimeMillis() / 1000);

			StringBuffer params = new StringBuffer();
			params.append("time=").append(currentTime);
			params.append("&uid=").append(userId);
			StringBuffer paramsSign = new StringBuffer();
			// The signature covers only time, uid and the type-1 secret.
			paramsSign.append(currentTime).append(userId).append(buildSign(1));
			params.append("&sign=").append(MD5Util.MD5(paramsSign.toString()));

			String url = "https://mall.api.vrpay.example/api/?api=user.getInfo&" + params.toString();
			AQuery aq = new AQuery(context);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					String message = "";
					if (status != null) {
						try {
							if (status.getCode() == 200 && json != null) {
								// A status other than 1 is passed through as the code, with zero
								// balances. A failed transport gives -2, and a parse error or null
								// status gives -1.
								if("1".equals(json.getString("status"))){
									message = buildBalanceJson("1","",json.getString("mobi"),json.getString("modou"));
								} else {
									message = buildBalanceJson(json.getString("status"),"","0.0","0.0");
								}
							} else {
								message = buildBalanceJson("-2", "请求服务器失败", "0.0", "0.0");
							}
						} catch (JSONException e) {
							message = buildBalanceJson("-1", "出现异常", "0.0", "0.0");
							e.printStackTrace();
						}
					} else {
						message = buildBalanceJson("-1", "出现异常", "0.0", "0.0");
					}

					if (MjPaySdk.mIsStart) {
						MjPaySdk.getInstance().onGetBalanceCallback(message);
					} else {
						sendUnityMessage("MjGetBalanceCallback", message);
					}
				}
			};

			aq.ajax(url, JSONObject.class, cb);
		}
	}

	/**
	 * 构建魔晶余额JSONString
	 * @Title: buildBalanceJson
	 * @param code
	 * @param msg
	 * @param mobi
	 * @param modou
	 * @return
	 */
	private String buildBalanceJson(String code, String msg, String mobi, String modou) {
		// Returns a JSON object text with string fields code, msg, mobi and modou. If a put fails,
		// that field is left out and the rest is still returned.
		JSONObject balanceJson = new JSONObject();
		try {
			balanceJson.put("code", code);
			balanceJson.put("msg", msg);
			balanceJson.put("mobi", mobi);
			balanceJson.put("modou", modou);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return balanceJson.toString();
	}

	/**
	 * 发送Unity消息
	 * @Title: sendUnityMessage
	 * @param function
	 * @param message
	 */
	private void sendUnityMessage(String function, String message) {
		// Does nothing when the context is none of the three activity types.
		if (context instanceof UnityPlayerActivity) {
			UnityPlayerActivity.unitySendMessage(function, message);
		} else if (context instanceof ZenraliaActivity) {
			ZenraliaActivity.unitySendMessage(function, message);
		} else if (context instanceof ZenraliaDaydreamActivity) {
			ZenraliaDaydreamActivity.unitySendMessage(function, message);
		}
	}

	/**
	 * 获取当前日期
	 * @Title: getCurrentDate
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private String getCurrentDate() {
		Date d = new Date();
		// Formats in the device's default time zone, so the merchantVerification signature depends
		// on the local date.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		return sf.format(d);
	}

	/**
	 * URL编码
	 * @Title: urlEncode
	 * @param url
	 * @return
	 */
	private String urlEncode(String url) {
		try {
			// Encodes everything, then restores : / ? = & and turns + into %20. For example, a b=c
			// becomes a%20b=c. The braces, quotes and commas of a JSON value stay percent-encoded.
			url = URLEncoder.encode(url, "utf-8");
			url = url.replaceAll("%3A", ":");
			url = url.replaceAll("%2F", "/");
			url = url.replaceAll("%3F", "?");
			url = url.replaceAll("%3D", "=");
			url = url.replaceAll("%26", "&");
			url = url.replaceAll("\\+", "%20");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return url;
	}

	/**
	 * 参数值URL编码(UTF-8)，空格、中文、&、#等不再拆开或截断请求
	 * @Title: encodeValue
	 * @param value
	 * @return
	 */
	private String encodeValue(String value) {
		try {
			// String.valueOf turns a null value into the text null. As examples, a&b becomes a%26b
			// and a space becomes +.
			return URLEncoder.encode(String.valueOf(value), "utf-8");
		} catch (Exception ex) {
			ex.printStackTrace();
			return value;
		}
	}

	/**
	 * 获取包名
	 * @Title: getPackageName
	 * @return
	 */
	private String getPackageName() {
		return context.getPackageName();
	}

	/**
	 * 构建签名
	 * @Title: buildSign
	 * @param type
	 * @return
	 */
	private String buildSign(int type) {
		String x = "";
		// Secret characters come from decrypting MjConfig.apiChar. Splitting the literal on 6
		// gives the segment lengths that both extractors walk.
		String sc = AesUtil.AES_Decrypt(MjConfig.apiChar);
		char scc[] = sc.toCharArray(); // 秘钥列表
		String[] i = "163616465626062".split("6");
		// Type 0 serves merchantVerification and type 1 every other request. Any other type
		// returns an empty string.
		if (type == 0) {
			x = gatherChars(scc, i);
		} else if (type == 1) {
			x = gatherCharsWithTail(scc, i);
		}
		return x;
	}

	/**
	 * 按分段长度逐个抽取字符
	 * @Title: gatherChars
	 * @param scc
	 * @param i
	 * @return
	 */
	private String gatherChars(char[] scc, String[] i) {
		String x;
		int ii = 0;
		int len = i.length;
		x = "";
		for (int num = 0; num < len; num++) {
			// Takes one character per segment, moving past all earlier segment lengths plus one
			// position per segment. With lengths 2 and 3 it picks scc[2], then scc[6]. A
			// non-numeric segment throws here, and a short key throws on the index.
			int h = Integer.parseInt(i[num]);
			x += scc[h + ii + num];
			ii += h;
		}
		return x;
	}

	/**
	 * 提取秘钥规则
	 * @Title: gatherCharsWithTail
	 * @param scc
	 * @param i
	 * @return
	 */
	private String gatherCharsWithTail(char[] scc, String[] i) {
		String x;
		int n = 0, k = 0;
		int len = i.length;
		// 提取秘钥规则
		x = "";
		for (int m = 0; m < len; m++) {
			int h = Integer.parseInt(i[m]);
			// Copies a run of h characters per segment and leaves out one character between runs.
			// With lengths 2 and 3 it copies scc[0..1], then scc[3..5].
			for (int j = 0; j < h; j++) {
				x += scc[n + j + m];
				k = n + j + m;
			}
			n += h;
		}
		// 补上尾部字符
		len = scc.length;
		// k holds the last copied index, so the tail starts after the next left-out character. In
		// the example it copies from scc[7] to the end.
		for (int z = k + 2; z < len; z++) {
			x += scc[z];
		}
		return x;
	}
}
