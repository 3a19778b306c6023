/*
 * Static help screen with the shared transparent status bar and a toolbar back button that closes
 * it.
 */
package com.fenvarex.xhw;

import android.os.Bundle;

public class ConnectionHelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
        setContentView(R.layout.activity_connection_help);
        setupDefaultBackNavBar();
    }

}
