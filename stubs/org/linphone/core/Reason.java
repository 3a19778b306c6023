/* Stand-in for the Linphone SIP library (not served): Reason. Lets LinphoneManager run; no SIP server is reached. */
package org.linphone.core;

public enum Reason {
    None, Declined, Busy
}
