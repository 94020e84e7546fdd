/*
 * Turns an API name and a result code into "code:message". Codes 1 and -9 depend on whether the
 * API is getToken, and unlisted codes fall to the default text, so get("pay", 2) starts with "2:".
 */
package com.zenralia.sdk.pay.utils;

/**
 * @ClassName MjError
 * @Description 接口结果码："码:说明"，payMobi的-9里$1换成服务器的说明
 */
public class MjError {

	public static String get(String api, int n) {
		String msg;
		switch (n) {
		case 1:
			msg = "getToken".equals(api) ? "获取支付令牌成功" : "支付成功";
			break;
		case -1:
			msg = "请求服务器失败";
			break;
		case -2:
			msg = "数据解析异常";
			break;
		case -3:
			msg = "出现异常";
			break;
		case -9:
			msg = "getToken".equals(api) ? "获取支付令牌失败" : "支付失败：$1";
			break;
		default:
			msg = "未知错误";
			break;
		}
		return n + ":" + msg;
	}
}
