/*
 * Plain stand-in for the host runtime's WeChat module (com.uzmap.pkg, not served): holds the call
 * context that a mini program's launch of the app is reported to, set by the page's call.
 */
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class UzWx {
    public static UZModuleContext miniToApp;
}
