/*
 * Plain stand-in for the host runtime's entrance screen (com.uzmap.pkg, not served): the host that
 * shows the app's pages is not rebuilt; this screen only keeps the intent it was started with.
 */
package com.uzmap.pkg;

import android.app.Activity;

public class EntranceActivity extends Activity {
}
