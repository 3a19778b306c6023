/*
 * Receives WeChat payment results. handleIntent routes each intent to onResp, which logs the code
 * and message, broadcasts only the error code to this app with action <package>.weixinpay, then
 * finishes. Incoming requests are ignored.
 */
package com.fenvarex.gjuania.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWxPay.Util;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI mWxApi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String apiKey = Util.getAppId(getApplicationContext());
		mWxApi = WXAPIFactory.createWXAPI(this, apiKey);
        mWxApi.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before it is handled.
		setIntent(intent);
		mWxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("wxPay", String.valueOf(resp.errCode));
		Log.e("wxPay", String.valueOf(resp.errStr));
		Intent intent = new Intent();
		// Only errCode reaches receivers; errStr is logged but not broadcast.
		intent.putExtra("errCode", resp.errCode);
		intent.setAction(getPackageName()+".weixinpay");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		this.finish();
	}
}
