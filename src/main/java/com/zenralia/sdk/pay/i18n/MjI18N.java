/*
 * Supplies localized prompt strings for the device's current locale. getInstance creates one
 * shared instance, which picks a country and parses the JSON from MjStrings. In that JSON, each
 * top-level key is a country name holding an object of prompt keys and their text. Every lookup
 * re-reads the default locale first, so a locale change applies on the next call. When the table
 * or an entry is missing, the lookup returns its own input.
 */
package com.zenralia.sdk.pay.i18n;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName MjI18N
 * @Description 国际化帮助类
 */
public class MjI18N {

    private static MjI18N instance;
    /**
     * Default country, kept whenever the locale has no matching MjSupportCountry constant.
     */
    private MjSupportCountry country = MjSupportCountry.ZH_CN;
    /**
     * Parsed string table. It is null when parsing failed, and then both lookups return their
     * input unchanged.
     */
    private JSONObject strings;

    /**
     * 获取国际化帮助类单实例对象
     * @Title: getInstance
     * @return
     */
    public static MjI18N getInstance() {
        // The first call both creates the instance and runs init, so a caller never sees an
        // unloaded table.
        if (instance == null) {
            instance = new MjI18N();
            instance.init();
        }
        return instance;
    }

    /**
     * 初始化
     * @Title: init
     */
    private void init() {
        detectCountry();
        loadStrings();
    }

    /**
     * 获取手机设置所在国家
     * @Title: detectCountry
     */
    private void detectCountry() {
        // Reset before detection so that a failed match below falls back to ZH_CN, not to the
        // country of an earlier locale.
        country = MjSupportCountry.ZH_CN;
        Locale locale = Locale.getDefault();
        if (locale != null) {
            String language = locale.getLanguage();
            String region = locale.getCountry();

            if (language != null && !"".equals(language) && region != null
                    && !"".equals(region)) {
                try {
                    // Builds a constant name from language and region, e.g. en and us give EN_US.
                    // valueOf throws for an unsupported pair, and the catch leaves the default.
                    this.country = Enum.valueOf(MjSupportCountry.class,
                            language.toUpperCase(locale) + "_"
                                    + region.toUpperCase(locale));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 加载默认提示
     * @Title: loadStrings
     */
    private void loadStrings() {
        try {
            strings = new JSONObject(new MjStrings().getJsonStrings());
        } catch (JSONException e) {
            e.printStackTrace();
            strings = null;
        }
    }

    /**
     * 获取提示语
     * @Title: getI18NString
     * @param key
     * @return
     */
    public String getI18NString(String key) {
        detectCountry();
        String result = "";
        // A null key yields an empty string rather than the key itself.
        if (key == null) {
            return result;
        } else if (strings == null) {
            result = key;
        } else {
            try {
                // A missing country section or key throws JSONException, which is handled by
                // returning the key as the text.
                result = strings.getJSONObject(country.getName()).getString(
                        key);
            } catch (JSONException e) {
                result = key;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取提示语
     * @Title: getPayMsgI18NString
     * @param modou
     * @return
     */
    public String getPayMsgI18NString(String modou) {
        detectCountry();
        String result = "";
        if (modou == null) {
            return result;
        } else if (strings == null) {
            result = modou;
        } else {
            try {
                JSONObject countryStrings = strings.getJSONObject(country.getName());
                // The amount sits between two localized fragments: modou 100 gives the pay_msg_1
                // text, then 100, then the pay_msg_2 text.
                result = countryStrings.getString("pay_msg_1") + modou
                        + countryStrings.getString("pay_msg_2");
            } catch (JSONException e) {
                result = modou;
                e.printStackTrace();
            }
        }
        return result;
    }
}
