/* Stand-in for the Linphone SIP library (not served): Address. Lets LinphoneManager run; no SIP server is reached. */
package org.linphone.core;

public class Address {
    private final String uri;

    Address(String uri) {
        this.uri = uri;
    }

    public String asString() {
        return uri;
    }
}
