/*
 * Shows one agreement page, either the service terms or the privacy policy, in a DSBridge web view
 * under a header with a title and a back button. The caller passes the title text and an active
 * code in the intent extras. onCreate reads them and wires the header, then initView installs a
 * WebViewClient and loads the remote page, whose query carries the code.
 */
package com.fenvarex.gjuania.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvarex.gjuania.R;

import wendu.dsbridge.DWebView;

public class AgreeActivity extends BaseActivity{
    private static final String TAG = "CONSOLE";
    private String title;
    /**
     * Appended unchanged to the page URL as the active query value; getInt yields 0 if the extra
     * is absent.
     */
    private int active; //1服务协议 2隐私政策
    /**
     * Static, so it refers to the web view of the most recently created instance; each onCreate
     * reassigns it, and that instance's onDestroy clears it.
     */
    public static DWebView dWebView;

    private long exetime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree);



        // getExtras is used without a null check, so this activity must be started with extras, as
        // SplashActivity does with title and active.
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        active = bundle.getInt("active");


        // These flags let the window lay out across the whole screen, including areas normally
        // kept for system bars.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);


        dWebView  = (DWebView)findViewById(R.id.webview);
        TextView agreePageTitle = (TextView)findViewById(R.id.agreePageTitle);
        Button backAgree = (Button)findViewById(R.id.backAgree);
        RelativeLayout headerRelative = (RelativeLayout)findViewById(R.id.headerRelative);


        agreePageTitle.setText(title);
        backAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG + "/生命周期","------------------onResume");
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG + "/生命周期","------------------onPause");
    }

    private void initView(){

        dWebView .setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, url);
                // tel: and sms: links go to another app through an ACTION_VIEW intent; if starting
                // it throws, the exception is swallowed and the page stays as it is.
                if (url.startsWith("tel:") || url.startsWith("sms:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }
                // Any other URL loads into this same web view, and returning true in both branches
                // tells the web view the app handled the link itself.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override //报告错误信息
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // For example, active 2 gives a URL ending in agree?active=2.
        String url = "https://case.example/agree?active="+ active;
        dWebView.loadUrl(url);

    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A later instance may hold the field by now; only this one's own web view is released.
        if (dWebView == findViewById(R.id.webview)) {
            dWebView.destroy();
            dWebView = null;
        }
    }
}
