/*
 * Checks that MjI18N picks its pay message by the default locale: US gives English text, UK falls
 * back to the Chinese text, and an unknown key comes back unchanged. The saved locale is restored
 * in finally so other tests keep theirs.
 */
package com.zenralia.sdk.pay.i18n;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MjI18NTest {

    @Test
    public void messageFollowsTheLocaleAndFallsBackToSimplifiedChinese() {
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            assertEquals("This payment costs 10 modou. Pay now?", MjI18N.getInstance().getPayMsgI18NString("10"));
            Locale.setDefault(Locale.UK);
            assertEquals("本次支付将消耗10魔豆，是否确认支付？", MjI18N.getInstance().getPayMsgI18NString("10"));
            assertEquals("no_such_key", MjI18N.getInstance().getI18NString("no_such_key"));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
