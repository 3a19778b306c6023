/* Stand-in for the Linphone SIP library (not served): NatPolicy. Lets LinphoneManager run; no SIP server is reached. */
package org.linphone.core;

public class NatPolicy {
    boolean ice;
    boolean stun;
    boolean turn;
    String stunServer;

    public void enableIce(boolean enable) { ice = enable; }

    public void enableStun(boolean enable) { stun = enable; }

    public void enableTurn(boolean enable) { turn = enable; }

    public void setStunServer(String server) { stunServer = server; }
}
