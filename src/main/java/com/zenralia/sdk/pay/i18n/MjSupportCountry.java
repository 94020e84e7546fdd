/*
 * Lists the three supported languages; getName gives the key under which MjStrings files each
 * language's texts.
 */
package com.zenralia.sdk.pay.i18n;

/**
 * @ClassName MjSupportCountry
 * @Description 支持的语言_国家；名字是MjStrings里该语言的键
 */
public enum MjSupportCountry {
    ZH_CN("zh_CN"),
    ZH_TW("zh_TW"),
    EN_US("en_US");

    private String name;

    MjSupportCountry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
