/*
 * The module's static help screen, opened by ConnectionActivity on a wrong hotspot: the shared
 * transparent status bar and a toolbar back button that closes it.
 */
package com.dorrobex.moduleXhwCamera;

import android.os.Bundle;

import com.dorrobex.sdk.modulexhwcamera.R;

public class ConnectionHelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
        setContentView(R.layout.activity_connection_help);
        setupDefaultBackNavBar();
    }
}
