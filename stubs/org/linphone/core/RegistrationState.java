/* Stand-in for the Linphone SIP library (not served): RegistrationState. Lets LinphoneManager run; no SIP server is reached. */
package org.linphone.core;

public enum RegistrationState {
    None, Progress, Ok, Cleared, Failed
}
