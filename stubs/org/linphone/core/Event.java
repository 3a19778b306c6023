/* Stand-in for the Linphone SIP library (not served): Event. Lets LinphoneManager run; no SIP server is reached. */
package org.linphone.core;

public class Event {
}
