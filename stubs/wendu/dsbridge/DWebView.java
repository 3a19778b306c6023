/*
 * Stand-in for DSBridge's DWebView (not served): a WebView whose page calls native methods through
 * the "_dsbridge" interface, call("namespace.method", "{\"data\":…,\"_dscbstub\":\"cb\"}"), routed
 * to the @JavascriptInterface method of the object added under that namespace; callHandler runs
 * the page's handler registered with dsBridge.register (the page side lives in index.html).
 */
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike DSBridge, complete() and setProgressData both call the same page callback, and nothing
 * removes that callback from the page afterwards. callHandler offers no way for the handler's
 * return value to come back to native code. An unknown method, a missing object or a thrown
 * exception is answered with code -1 and a text message.
 */
public class DWebView extends WebView {
    private final Map<String, Object> objects = new HashMap<>();

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        objects.put(namespace == null ? "" : namespace, object);
    }

    public void callHandler(String method, Object[] args) {
        JSONArray array = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                array.put(arg);
            }
        }
        String script = "window._handleMessageFromNative && window._handleMessageFromNative("
                + JSONObject.quote(method) + "," + array + ")";
        post(() -> evaluateJavascript(script, null));
    }

    private void answerPage(String callback, Object value) {
        String script = "window." + callback + " && window." + callback + "(" + result(0, value) + ")";
        post(() -> evaluateJavascript(script, null));
    }

    private static String result(int code, Object data) {
        try {
            return new JSONObject().put("code", code).put("data", data == null ? JSONObject.NULL : data).toString();
        } catch (JSONException e) {
            return "{\"code\":-1}";
        }
    }

    /** The object the page calls; answers {code, data}, code -1 for an unknown method. */
    public class Bridge {
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            int dot = methodName.lastIndexOf('.');
            Object target = objects.get(dot < 0 ? "" : methodName.substring(0, dot));
            String name = methodName.substring(dot + 1);
            Object data = null;
            String callback = null;
            try {
                JSONObject arg = new JSONObject(argStr == null || argStr.isEmpty() ? "{}" : argStr);
                data = arg.opt("data");
                callback = arg.optString("_dscbstub", null);
            } catch (JSONException e) {
                return result(-1, "bad argument: " + e.getMessage());
            }
            if (target == null) {
                return result(-1, "no object for " + methodName);
            }
            try {
                if (callback != null) {
                    Method async = find(target, name, 2);
                    if (async != null) {
                        final String cb = callback;
                        async.invoke(target, data, new CompletionHandler<Object>() {
                            @Override
                            public void complete(Object retValue) {
                                answerPage(cb, retValue);
                            }

                            @Override
                            public void complete() {
                                answerPage(cb, null);
                            }

                            @Override
                            public void setProgressData(Object value) {
                                answerPage(cb, value);
                            }
                        });
                        return result(0, null);
                    }
                }
                Method sync = find(target, name, 1);
                if (sync == null) {
                    return result(-1, "no method " + methodName);
                }
                return result(0, sync.invoke(target, data));
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                return result(-1, String.valueOf(cause));
            }
        }
    }

    private static Method find(Object target, String name, int params) {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == params
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                return m;
            }
        }
        return null;
    }
}
