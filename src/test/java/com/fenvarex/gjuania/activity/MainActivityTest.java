package com.fenvarex.gjuania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import com.fenvarex.gjuania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pageGetsInitInfoAndSplashHidesAfterCountDown() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("file:///android_asset/index.html", shadow.getLastLoadedUrl());

        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
        String js = shadow.getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"initInfo\"") && js.contains("appName") && js.contains("screenWidth"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_video).getVisibility());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.splash_video).getVisibility());
    }
}
