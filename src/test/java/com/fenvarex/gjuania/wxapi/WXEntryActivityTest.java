/*
 * Tests that the SDK callback activities turn a response into a broadcast within the app and then
 * finish: WXEntryActivity for a SendAuth response and WXPayEntryActivity for a PayResp. onResp is
 * called directly, and the last broadcast the application sent is inspected.
 */
package com.fenvarex.gjuania.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void signInResponseIsRebroadcastWithinTheApp() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "auth-code";
        activity.onResp(resp);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is taken, since setup may have sent others before it.
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("com.fenvarex.gjuania.weixinshare", broadcast.getAction());
        // The broadcast names this package, which limits delivery to the app.
        assertEquals("com.fenvarex.gjuania", broadcast.getPackage());
        assertEquals("auth-code", broadcast.getStringExtra("code"));
        // A sign-in response is marked with type 1 beside its code.
        assertEquals(1, broadcast.getIntExtra("type", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payResponseIsRebroadcastWithItsErrorCode() {
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        // A nonzero code is used because getIntExtra's default of 0 would let a missing extra
        // pass.
        resp.errCode = -2;
        activity.onResp(resp);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("com.fenvarex.gjuania.weixinpay", broadcast.getAction());
        assertEquals(-2, broadcast.getIntExtra("errCode", 0));
        assertTrue(activity.isFinishing());
    }
}
