/* Stand-in for the Linphone SIP library (not served): AuthInfo. Lets LinphoneManager run; no SIP server is reached. */
package org.linphone.core;

public class AuthInfo {
    final String username;
    final String domain;

    AuthInfo(String username, String domain) {
        this.username = username;
        this.domain = domain;
    }
}
