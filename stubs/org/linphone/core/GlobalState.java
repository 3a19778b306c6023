/* Stand-in for the Linphone SIP library (not served): GlobalState. Lets LinphoneManager run; no SIP server is reached. */
package org.linphone.core;

public enum GlobalState {
    Off, Startup, On, Shutdown, Configuring, Ready
}
