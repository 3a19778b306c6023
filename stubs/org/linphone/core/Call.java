/* Stand-in for the Linphone SIP library (not served): Call. Lets LinphoneManager run; no SIP server is reached. */
package org.linphone.core;

/**
 * Unlike the library, whose calls move through states as network events arrive, every state change
 * here happens at once and reaches the listeners on the caller's thread.
 */
public class Call {
    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia,
        Connected, StreamsRunning, Pausing, Paused, Resuming, Referred, Error, End, PausedByRemote,
        UpdatedByRemote, IncomingEarlyMedia, Updating, Released, EarlyUpdatedByRemote, EarlyUpdating
    }

    private final Core core;
    private State state;

    Call(Core core, State state) {
        this.core = core;
        this.state = state;
    }

    public State getState() {
        return state;
    }

    void setState(State next, String message) {
        state = next;
        core.callStateChanged(this, next, message);
    }

    public void accept() {
        setState(State.Connected, "Connected");
    }

    public void decline(Reason reason) {
        setState(State.End, "Declined");
        setState(State.Released, "Released");
    }

    public void terminate() {
        setState(State.End, "Call terminated");
        setState(State.Released, "Released");
    }
}
