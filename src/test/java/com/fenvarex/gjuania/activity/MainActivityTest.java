/*
 * Drives MainActivity under Robolectric by calling the WebView's clients by hand. The
 * WebViewClient's onPageFinished makes the activity send initialization data into the page. The
 * WebChromeClient's onShowFileChooser shows which picker a file input opens. Results are read from
 * the shadow WebView's last loaded URL and last evaluated script, from started intents and from
 * view visibility after the main looper is advanced.
 */
package com.fenvarex.gjuania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenvarex.gjuania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pageGetsInitInfoAndSplashHidesAfterCountDown() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        // The page is the bundled index.html from the app's assets.
        assertEquals("file:///android_asset/index.html", shadow.getLastLoadedUrl());
        // the page's scripts reach no local file and no other origin
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs() || webView.getSettings().getAllowUniversalAccessFromFileURLs());

        // Robolectric loads no pages, so the finish callback is invoked with the URL that was
        // loaded.
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
        String js = shadow.getLastEvaluatedJavascript();
        // The script passed into the page must name initInfo and carry at least appName and
        // screenWidth.
        assertTrue(js, js.contains("\"initInfo\"") && js.contains("appName") && js.contains("screenWidth"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_video).getVisibility());

        // Moving the looper clock 3 seconds ahead runs the countdown, after which the splash video
        // is invisible.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.splash_video).getVisibility());
    }

    /**
     * Only getMode and getAcceptTypes carry data, with a single accepted type; the other methods
     * return null or false.
     */
    private static WebChromeClient.FileChooserParams accepting(String type, int mode) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return new String[] {type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void fileInputPicksImagesInTheAlbumAndOtherFilesInTheChooser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> chosen = new ArrayList<>();

        chrome.onShowFileChooser(webView, chosen::add, accepting("image/*-9", WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.donkingliang.imageselector.ImageSelectorActivity", picker.getComponent().getClassName());
        assertEquals(9, MainActivity.uploadPhotoUtils.mSetMaxSelectCount);
        // The album returns its paths under select_result, and each one reaches the page's
        // callback as a file Uri.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList("/sdcard/a.jpg"))));
        // chosen.get(0) is the array from the first callback call; its first entry is the picked
        // path.
        assertEquals(Uri.parse("file:///sdcard/a.jpg"), chosen.get(0)[0]);

        // A non-image type goes to a system chooser that wraps an intent typed with the accepted
        // type.
        chrome.onShowFileChooser(webView, chosen::add, accepting("video/*", WebChromeClient.FileChooserParams.MODE_OPEN));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }
}
