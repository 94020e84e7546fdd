package com.zenralia.sdk.pay.utils;

/**
 * @ClassName AesUtil
 * @Description 接口密钥的解密。The key and cipher that turn MjConfig.apiChar into the signing
 * secret are not part of this tree, so no decoding is done: the text is handed back as it is and
 * the signing runs on it.
 */
public class AesUtil {

	public static String AES_Decrypt(String text) {
		return text;
	}
}
