/*
 * Receives location fixes from the Baidu location SDK, logs coordinates, radius, coordinate type
 * and result code, then forwards the result to the page through the bdLocation WebView handler.
 */
package com.fenvarex.gjuania.utils;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.fenvarex.gjuania.activity.MainActivity;

public class MyLocationListener extends BDAbstractLocationListener {
    private final Context mContext;

    public MyLocationListener(MainActivity context) {
        mContext = context;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        float radius = location.getRadius();
        String coorType = location.getCoorType();
        int errorCode = location.getLocType();
        Log.i("CONSOLE", "-----------------------------------------------------------------------------------------");
        Log.i("CONSOLE", "---------------------经纬度：" + latitude + "/" + longitude);
        Log.i("CONSOLE", "---------------------定位精度/坐标类型/错误返回码：" + radius + "/" + coorType + "/" + errorCode);

        // getLocType() is a result code: GPS, network, offline and cache results send status true
        // with latitude and longitude, and any other code sends status false with that code. Keys
        // are unquoted, so the payload is JSON-like.
        if (errorCode == BDLocation.TypeGpsLocation
                || errorCode == BDLocation.TypeNetWorkLocation
                || errorCode == BDLocation.TypeOffLineLocation
                || errorCode == BDLocation.TypeCacheLocation){
            MainActivity.dWebView.callHandler("bdLocation",new Object[]{"{status: true,latitude:"+latitude+",longitude:"+longitude+"}"});
        }else {
            MainActivity.dWebView.callHandler("bdLocation",new Object[]{"{status: false,errorCode:"+errorCode+"}"});
        }

    }
}
