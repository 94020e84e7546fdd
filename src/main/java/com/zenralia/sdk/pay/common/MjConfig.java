package com.zenralia.sdk.pay.common;

/**
 * @ClassName MjConfig
 * @Description 支付SDK配置
 */
public class MjConfig {

	/**
	 * 加密的接口密钥。The vendor's encrypted value is not in this tree; this placeholder only has
	 * the length the signing needs and is no secret.
	 */
	public static String apiChar = "MJ-API-CHAR-NOT-CONFIGURED-000000";

	/**
	 * 魔境App下载页
	 */
	public static final String MJ_APP_DOWNLOAD_URL = "http://open.vrpay.example/download/mjapp";
}
