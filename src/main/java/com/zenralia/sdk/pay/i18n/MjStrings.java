/*
 * Packs the prompt texts of every supported language into one JSON string shaped as
 * {"zh_CN":{"pay_msg_1":…,…},"zh_TW":{…},"en_US":{…}}, with the language names taken from
 * MjSupportCountry.
 */
package com.zenralia.sdk.pay.i18n;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName MjStrings
 * @Description 各语言的提示语
 */
public class MjStrings {

    /**
     * Each language array is read by position against these keys, so it needs the same order and
     * at least as many entries. A shorter array throws ArrayIndexOutOfBoundsException in build,
     * and extra entries are ignored.
     */
    private static final String[] KEYS = { "pay_msg_1", "pay_msg_2", "btn_cancel", "btn_confirm", "download_mj_app" };

    private static final String[] ZH_CN = { "本次支付将消耗", "魔豆，是否确认支付？", "取消", "确定",
            "支付需要魔境App，是否现在下载？" };

    private static final String[] ZH_TW = { "本次支付將消耗", "魔豆，是否確認支付？", "取消", "確定",
            "支付需要魔境App，是否現在下載？" };

    private static final String[] EN_US = { "This payment costs ", " modou. Pay now?", "Cancel", "OK",
            "Paying needs the Mj app. Download it now?" };

    public String getJsonStrings() {
        JSONObject root = new JSONObject();
        try {
            root.put(MjSupportCountry.ZH_CN.getName(), build(ZH_CN));
            root.put(MjSupportCountry.ZH_TW.getName(), build(ZH_TW));
            root.put(MjSupportCountry.EN_US.getName(), build(EN_US));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    private JSONObject build(String[] values) throws JSONException {
        JSONObject countryStrings = new JSONObject();
        for (int i = 0; i < KEYS.length; i++) {
            countryStrings.put(KEYS[i], values[i]);
        }
        return countryStrings;
    }
}
