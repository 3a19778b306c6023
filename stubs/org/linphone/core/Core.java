/*
 * Stand-in for the Linphone SIP library (not served): Core. Lets LinphoneManager run; no SIP server
 * is reached. Registration is answered as a registrar on this machine that accepts every account
 * would: a proxy config with register enabled, added or re-registered while the core is started,
 * goes to Progress at once and to Ok on the next iterate().
 */
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps accounts and calls in memory. */
public class Core {
    /**
     * Registration answers and call states arrive without any network: listener callbacks run on
     * the caller's thread, except the Ok registration answer, which waits for the next iterate().
     * A call placed through inviteAddressWithParams stops at OutgoingProgress, and nothing here
     * ever makes it ring, connect or end unless the app accepts or terminates it.
     */
    public enum LogCollectionUploadState { InProgress, Delivered, NotDelivered }

    private final List<CoreListener> listeners = new ArrayList<>();
    private final List<ProxyConfig> proxyConfigs = new CopyOnWriteArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<ProxyConfig> registering = new ArrayList<>();
    private NatPolicy natPolicy = new NatPolicy();
    private String ring;
    private boolean started;

    public void addListener(CoreListener listener) { listeners.add(listener); }

    public NatPolicy getNatPolicy() { return natPolicy; }

    public void setNatPolicy(NatPolicy policy) { natPolicy = policy; }

    public void iterate() {
        List<ProxyConfig> accepted;
        synchronized (registering) {
            accepted = new ArrayList<>(registering);
            registering.clear();
        }
        for (ProxyConfig config : accepted) {
            if (proxyConfigs.contains(config)) {
                for (CoreListener l : new ArrayList<>(listeners)) l.onRegistrationStateChanged(this, config, RegistrationState.Ok, "Registration successful");
            }
        }
    }

    public void setRing(String path) { ring = path; }

    public void start() {
        started = true;
        for (CoreListener l : new ArrayList<>(listeners)) l.onGlobalStateChanged(this, GlobalState.On, "Started");
    }

    public void stop() {
        started = false;
        for (CoreListener l : new ArrayList<>(listeners)) l.onGlobalStateChanged(this, GlobalState.Off, "Stopped");
    }

    public ProxyConfig createProxyConfig() { return new ProxyConfig(); }

    public void addAuthInfo(AuthInfo info) { authInfos.add(info); }

    public void addProxyConfig(ProxyConfig config) {
        proxyConfigs.add(config);
        register(config);
    }

    public void ensureRegistered() {
        for (ProxyConfig config : new ArrayList<>(proxyConfigs)) register(config);
    }

    private void register(ProxyConfig config) {
        if (!started || !config.register) {
            return;
        }
        for (CoreListener l : new ArrayList<>(listeners)) l.onRegistrationStateChanged(this, config, RegistrationState.Progress, "Registration in progress");
        synchronized (registering) {
            registering.add(config);
        }
    }

    public void clearProxyConfig() {
        for (ProxyConfig config : proxyConfigs) {
            for (CoreListener l : new ArrayList<>(listeners)) l.onRegistrationStateChanged(this, config, RegistrationState.Cleared, "Registration cleared");
        }
        proxyConfigs.clear();
    }

    public void clearAllAuthInfo() { authInfos.clear(); }

    public void refreshRegisters() {
        ensureRegistered();
    }

    public CallParams createCallParams(Call call) { return new CallParams(); }

    /** Starts an outgoing call: null when the core is stopped or the address is missing. */
    public Call inviteAddressWithParams(Address address, CallParams params) {
        if (!started || address == null) {
            return null;
        }
        Call call = new Call(this, Call.State.Idle);
        calls.add(call);
        for (CoreListener l : new ArrayList<>(listeners)) l.onCallCreated(this, call);
        call.setState(Call.State.OutgoingInit, "Starting outgoing call");
        call.setState(Call.State.OutgoingProgress, "Outgoing call in progress");
        return call;
    }

    public void terminateAllCalls() {
        for (Call call : new ArrayList<>(calls)) call.terminate();
    }

    void callStateChanged(Call call, Call.State state, String message) {
        if (state == Call.State.Released) calls.remove(call);
        for (CoreListener l : new ArrayList<>(listeners)) l.onCallStateChanged(this, call, state, message);
    }
}
