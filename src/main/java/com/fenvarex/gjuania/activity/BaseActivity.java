/*
 * Base of the app's own screens (AgreeActivity, MainActivity): an AppCompatActivity with the
 * app's theme and no title bar.
 */
package com.fenvarex.gjuania.activity;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
