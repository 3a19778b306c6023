/*
 * Plain stand-in for the host runtime's application hook (com.uzmap.pkg, not served): the host
 * calls onApplicationCreate once when the application starts.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

public abstract class ApplicationDelegate {
    public abstract void onApplicationCreate(Context context, AppInfo appInfo);
}
