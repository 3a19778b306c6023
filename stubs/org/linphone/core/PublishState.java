/* Stand-in for the Linphone SIP library (not served): PublishState. Lets LinphoneManager run; no SIP server is reached. */
package org.linphone.core;

public class PublishState {
}
