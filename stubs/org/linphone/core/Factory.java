/* Stand-in for the Linphone SIP library (not served): Factory. Lets LinphoneManager run; no SIP server is reached. */
package org.linphone.core;

import android.content.Context;

public class Factory {
    private static final Factory INSTANCE = new Factory();

    public static Factory instance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean enable, String tag) {
    }

    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        return new Core();
    }

    /** Null for text that is no sip: address, as the library answers. */
    public Address createAddress(String uri) {
        if (uri == null || !uri.matches("sips?:[^@\\s]+@[^@\\s]+")) {
            return null;
        }
        return new Address(uri);
    }

    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new AuthInfo(username, domain);
    }
}
