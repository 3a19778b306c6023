/*
 * Gives the JavaScript side of a DSBridge web view two methods that return their argument
 * unchanged: asyn passes it to the completion handler, and syn returns it directly.
 */
package com.fenvarex.gjuania;

import android.webkit.JavascriptInterface;

import org.json.JSONException;

import wendu.dsbridge.CompletionHandler;

public class JsEchoApi {
    @JavascriptInterface
    public void asyn(Object arg,CompletionHandler<Object> handler) {
        handler.complete(arg);
    }

    @JavascriptInterface
    public Object syn(Object arg) throws JSONException {
        return  arg;
    }
}
