/* Stand-in for the Linphone SIP library (not served): ChatRoom. Lets LinphoneManager run; no SIP server is reached. */
package org.linphone.core;

public class ChatRoom {
    public enum State { None, Created, Terminated }
}
