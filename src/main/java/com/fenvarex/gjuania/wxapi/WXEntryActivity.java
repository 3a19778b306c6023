/*
 * Receives WeChat OpenSDK callbacks. onCreate and onNewIntent pass the incoming intent to
 * IWXAPI.handleIntent, which calls back into onReq or onResp. Requests either forward the intent's
 * extras to EntranceActivity or extract extInfo from a shown message. That extInfo goes to
 * UzWx.miniToApp and to EntranceActivity as JSON. Responses become a broadcast carrying the error
 * code and type-specific fields, after which the activity finishes.
 */
package com.fenvarex.gjuania.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

/**
 * 微信客户端回调activity
 * <p>
 * 通知消息为广播，广播action名为：${包名}.weixinshare
 *
 * @see com.uzmap.pkg.uzmodules.uzWx.UzWx
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Alex", "=========onCreate============");
        String appId = Util.getAppId(getApplicationContext());
        api = WXAPIFactory.createWXAPI(this, appId, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("Alex", "=========onNewIntent============");
        // setIntent keeps getIntent in step with the newest intent, which goToGetMsg copies extras
        // from.
        setIntent(intent);
        api.handleIntent(intent, this);

    }

    @Override
    public void onReq(BaseReq req) {
        Log.e("Alex", "=========onReq============");
        try {
            if (req != null) {
                // Type 3 requests are not parsed; the whole incoming intent's extras are handed
                // on.
                if (req.getType() == 3) {
                    goToGetMsg();
                } else {
                    Log.e("Alex", "=========req is not null ============");
                    // Any other request type is cast to ShowMessageFromWX.Req, and its media
                    // object to WXAppExtendObject. A mismatch throws ClassCastException, which the
                    // empty catch below swallows, so finish is not reached on that path.
                    ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
                    if (showReq != null) {
                        Log.e("Alex", "=========showReq is not null ============");
                        WXMediaMessage wxMsg = showReq.message;
                        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
                        String extInfo = obj.extInfo;
                        JSONObject result = new JSONObject();
                        // The result has the shape {"app_params": extInfo}, and the same object
                        // goes both to the callback and to the launched activity.
                        result.put("app_params", extInfo);
                        // miniToApp is a static callback that is reported to only when it is set.
                        if (UzWx.miniToApp != null) {
                            UzWx.miniToApp.success(result, false);
                        }
                        // The entrance activity is started before this one finishes, so control
                        // passes to it.
                        startMyActivity(result);
                        finish();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void goToGetMsg() {
        Intent intent = new Intent(this, EntranceActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    private void startMyActivity(JSONObject result) {
        Intent intent = new Intent(this, EntranceActivity.class);
        // SINGLE_TOP delivers the intent to an existing EntranceActivity at the top of the stack
        // through its onNewIntent instead of creating a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("wx_arguments", result.toString());
        startActivity(intent);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("Alex", "=========onResp============");
        Intent intent = new Intent();
        intent.putExtra("errCode", resp.errCode);
        intent.putExtra("type", resp.getType());
        intent.putExtra("msg", resp.errStr);
        if (resp.getType() == 1) {
            // 授权登录
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
        }else if(resp.getType() == 19){
            // 打开小程序
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData=launchMiniProResp.extMsg;
            intent.putExtra("extMsg", extraData);
        }else if(resp.getType()== 18){
            // 订阅消息
            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
            intent.putExtra("templateId", subscribeMsgResp.templateID);
            intent.putExtra("action", subscribeMsgResp.action);
            intent.putExtra("openId", subscribeMsgResp.openId );
            intent.putExtra("reserved", subscribeMsgResp.reserved );
            intent.putExtra("scene", subscribeMsgResp.scene);
        }
        intent.setAction(getPackageName()+".weixinshare");
        // Restricting the broadcast to this package means only receivers inside this app get the
        // result.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        // The switch only logs; receivers read the outcome from the errCode extra.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.v(TAG, "发送成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.v(TAG, "发送取消");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.v(TAG, "发送被拒绝");
                break;
            default:
                Log.v(TAG, "发送返回");
                break;
        }
        finish();
    }
}
