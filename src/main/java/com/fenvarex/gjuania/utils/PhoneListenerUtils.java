/*
 * Relays phone call state to the embedded web page. On each accepted broadcast it reads the
 * current state from TelephonyManager and calls the web handler callStateListenerStatus with
 * RINGING, OFFHOOK, IDLE or NOTHING. A static flag shared by every instance drops broadcasts that
 * arrive within about 800 ms of one that was handled.
 */
package com.fenvarex.gjuania.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenvarex.gjuania.activity.MainActivity;

public class PhoneListenerUtils extends BroadcastReceiver {

    final private String TAG;
    //isGo 电话状态 需要静态变量控制，否者会进入 reveiver多次
    private static boolean isGo = true; //是否进行处理

    public PhoneListenerUtils() {
        TAG = "CONSOLE";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while the flag is cleared are dropped, not queued, so a real
        // state change inside that window is not forwarded either.
        if (!isGo) {
            return;
        }
        setGo();

        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //取得电话状态
        Log.i("CONSOLE", " TelephonyManager/" + tManager.getCallState());
        // The state is read from TelephonyManager when the broadcast is handled, not from the
        // intent extras, so it reflects the phone's state at that moment.
        switch (tManager.getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING:
                Log.i("CONSOLE", "CALL_STATE_RINGING/来电");
                MainActivity.dWebView.callHandler("callStateListenerStatus", new Object[]{"{state:\"RINGING\"}"});
                //刚刚接到 来电 这是第一个通知
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.i("CONSOLE", " CALL_STATE_OFFHOOK/接听");
                MainActivity.dWebView.callHandler("callStateListenerStatus", new Object[]{"{state:\"OFFHOOK\"}"});
                //刚刚接通 这是第二个通知
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                Log.i("CONSOLE", " CALL_STATE_IDLE/挂断");
                MainActivity.dWebView.callHandler("callStateListenerStatus", new Object[]{"{state:\"IDLE\"}"});
                //刚刚挂断 通话结束
                break;
            default:
                MainActivity.dWebView.callHandler("callStateListenerStatus", new Object[]{"{state:\"NOTHING\"}"});
        }
    }

    //延时避免第二次进入 reveiver 多次通知
    private void setGo() {
        isGo = false;

        // A plain background thread reopens the flag after 800 ms; if the sleep is interrupted,
        // the flag is reset straight away after the stack trace.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 等待0.8秒
                try {
                    Thread.sleep(800);
                } catch (java.lang.InterruptedException e) {
                    e.printStackTrace();
                }
                isGo = true;
            }
        }).start();
    }

}
