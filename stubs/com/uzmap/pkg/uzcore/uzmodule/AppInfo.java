/*
 * Plain stand-in for the host runtime's app description (com.uzmap.pkg, not served).
 */
package com.uzmap.pkg.uzcore.uzmodule;

public class AppInfo {
}
