/* Stand-in for the Linphone SIP library (not served): ProxyConfig. Lets LinphoneManager run; no SIP server is reached. */
package org.linphone.core;

public class ProxyConfig {
    private Address identity;
    String serverAddr;
    String route;
    int expires;
    int publishExpires;
    boolean register;

    public void edit() {
    }

    public void done() {
    }

    public void setIdentityAddress(Address address) { identity = address; }

    public Address getIdentityAddress() { return identity; }

    public void setServerAddr(String addr) { serverAddr = addr; }

    public void setExpires(int seconds) { expires = seconds; }

    public void setPublishExpires(int seconds) { publishExpires = seconds; }

    public void setRoute(String r) { route = r; }

    public void enableRegister(boolean enable) { register = enable; }
}
