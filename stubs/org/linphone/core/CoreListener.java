/* Stand-in for the Linphone SIP library (not served): the core listener. Lets LinphoneManager run; no SIP server is reached. */
package org.linphone.core;

/**
 * Of these callbacks, the stub Core only ever fires onGlobalStateChanged,
 * onRegistrationStateChanged, onCallCreated and onCallStateChanged. Any listener that waits for a
 * message, presence, DTMF or network-reachability event never hears it here, unlike with the
 * library.
 */
public interface CoreListener {
    void onTransferStateChanged(Core core, Call call, Call.State state);
    void onFriendListCreated(Core core, FriendList friendList);
    void onSubscriptionStateChanged(Core core, Event event, SubscriptionState state);
    void onCallLogUpdated(Core core, CallLog callLog);
    void onCallStateChanged(Core core, Call call, Call.State state, String message);
    void onAuthenticationRequested(Core core, AuthInfo authInfo, AuthMethod methodServer);
    void onNotifyPresenceReceivedForUriOrTel(Core core, Friend linphoneFriend, String uriOrTel, PresenceModel presenceModel);
    void onChatRoomStateChanged(Core core, ChatRoom chatRoom, ChatRoom.State state);
    void onBuddyInfoUpdated(Core core, Friend linphoneFriend);
    void onNetworkReachable(Core core, boolean reachable);
    void onNotifyReceived(Core core, Event event, String notifiedEvent, Content body);
    void onNewSubscriptionRequested(Core core, Friend linphoneFriend, String url);
    void onCallStatsUpdated(Core core, Call call, CallStats stats);
    void onNotifyPresenceReceived(Core core, Friend linphoneFriend);
    void onEcCalibrationAudioInit(Core core);
    void onMessageReceived(Core core, ChatRoom cr, ChatMessage message);
    void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs);
    void onSubscribeReceived(Core core, Event event, String subscribeEvent, Content body);
    void onInfoReceived(Core core, Call call, InfoMessage message);
    void onChatRoomRead(Core core, ChatRoom chatRoom);
    void onRegistrationStateChanged(Core core, ProxyConfig config, RegistrationState state, String message);
    void onFriendListRemoved(Core core, FriendList friendList);
    void onReferReceived(Core core, String referTo);
    void onQrcodeFound(Core core, String result);
    void onConfiguringStatus(Core core, ConfiguringState status, String message);
    void onCallCreated(Core core, Call call);
    void onPublishStateChanged(Core core, Event event, PublishState state);
    void onCallEncryptionChanged(Core core, Call call, boolean mediaEncryptionEnabled, String authenticationToken);
    void onIsComposingReceived(Core core, ChatRoom chatRoom);
    void onMessageReceivedUnableDecrypt(Core core, ChatRoom callLog, ChatMessage message);
    void onLogCollectionUploadProgressIndication(Core core, int offset, int total);
    void onChatRoomSubjectChanged(Core core, ChatRoom chatRoom);
    void onVersionUpdateCheckResultReceived(Core core, VersionUpdateCheckResult result, String version, String url);
    void onEcCalibrationAudioUninit(Core core);
    void onGlobalStateChanged(Core core, GlobalState state, String message);
    void onLogCollectionUploadStateChanged(Core core, Core.LogCollectionUploadState state, String info);
    void onDtmfReceived(Core core, Call call, int dtmf);
    void onChatRoomEphemeralMessageDeleted(Core core, ChatRoom chatRoom);
    void onMessageSent(Core core, ChatRoom cr, ChatMessage message);
}
