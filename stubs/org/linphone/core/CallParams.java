/* Stand-in for the Linphone SIP library (not served): CallParams. Lets LinphoneManager run; no SIP server is reached. */
package org.linphone.core;

public class CallParams {
    boolean audio;

    public void enableAudio(boolean enable) { audio = enable; }
}
