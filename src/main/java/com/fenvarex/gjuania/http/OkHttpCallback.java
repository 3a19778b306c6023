/*
 * Turns OkHttp's two callbacks into a single onFinish hook for subclasses to override. A failure
 * passes "failure" with the exception text. A response reads the whole body as a string, stores it
 * in result and passes "success".
 */
package com.fenvarex.gjuania.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * okhttp回调类 success请求成功 failuer请求失败
 */
public class OkHttpCallback implements Callback{
    private final String TAG = "CONSOLE";
    public String result;
    public String url;

    /**
     * 请求结束回调
     * @param type success请求成功 failuer请求失败
     * @param stringRequest 返回数据
     */
    public void onFinish(String type, String stringRequest) {

    }

    public OkHttpCallback() {
    }

    @Override
    public void onFailure(Call call, IOException e) {

        onFinish("failure",e.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // Any HTTP status counts as success here, because only an IOException reaches onFailure.
        String r = response.body().string().toString();
        result = r;

        onFinish("success",r);
    }
}
