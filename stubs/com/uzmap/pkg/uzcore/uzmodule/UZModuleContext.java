/*
 * Plain stand-in for the host runtime's call context (com.uzmap.pkg, not served): the host would
 * hand the result to the page that made the call; here the last result is kept.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {
    public JSONObject lastResult;

    public void success(JSONObject result, boolean delete) {
        lastResult = result;
    }
}
