/*
 * Wraps one Linphone Core in a process-wide singleton so a WebView bridge can register a SIP
 * account, place, accept and hang up calls, and switch the audio route, each returning a small
 * JSON-like status string. The constructor builds the Core, applies an ICE/STUN/TURN NAT policy
 * and starts a background loop that calls iterate() every 20 ms, which is what drives the listener
 * callbacks. connect() must run before calls are placed, since it starts the Core and installs the
 * proxy configuration. Registration and call-state callbacks update isRegistered and lastCall,
 * which connect(), hangup() and accept() read, and forward events to the page through
 * MainActivity.dWebView.
 */
package com.fenvarex.gjuania.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvarex.gjuania.activity.MainActivity;

import java.util.Set;

import org.linphone.core.Address;
import org.linphone.core.AuthInfo;
import org.linphone.core.AuthMethod;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.CallParams;
import org.linphone.core.CallStats;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.ConfiguringState;
import org.linphone.core.Content;
import org.linphone.core.Core;
import org.linphone.core.CoreListener;
import org.linphone.core.EcCalibratorStatus;
import org.linphone.core.Event;
import org.linphone.core.Factory;
import org.linphone.core.Friend;
import org.linphone.core.FriendList;
import org.linphone.core.GlobalState;
import org.linphone.core.InfoMessage;
import org.linphone.core.NatPolicy;
import org.linphone.core.PresenceModel;
import org.linphone.core.ProxyConfig;
import org.linphone.core.PublishState;
import org.linphone.core.Reason;
import org.linphone.core.RegistrationState;
import org.linphone.core.SubscriptionState;
import org.linphone.core.VersionUpdateCheckResult;

public class LinphoneManager implements CoreListener {

    /**
     * Holds the application context when built through getInstance(Context); used for AudioManager
     * lookups and receiver registration.
     */
    private Context mainContext;
    private Core linphoneCore;
    /**
     * Set by onRegistrationStateChanged: true after an Ok state, false after Failed or Cleared,
     * and reset by stop(). connect() adds its proxy only while this is false, and the Ok callback
     * notifies the page only on the false-to-true change.
     */
    private volatile boolean isRegistered = false;

    /**
     * Replaced with a fresh configuration on every connect().
     */
    private volatile ProxyConfig proxyConfig = null;
    /**
     * Set only for incoming calls (IncomingReceived) and cleared by hangup() or once the call is
     * Released; outgoing calls from callOut() are not stored here.
     */
    private volatile Call lastCall = null;

    /**
     * Read and written only inside the synchronized getInstance methods.
     */
    private static LinphoneManager instance;


    private LinphoneManager(Context context) {
        this.mainContext = context;

        // Turns on the SDK's verbose logging under the tag shown.
        Factory.instance().setDebugMode(true, "Linphone");

        // 初始化 Core 并传递上下文
        linphoneCore = Factory.instance().createCore(null, null, mainContext.getApplicationContext());
        // Every CoreListener method in this class receives events only through this registration.
        linphoneCore.addListener(this);

        // The policy object is changed in place and then set back on the Core so the ICE, STUN and
        // TURN settings take effect.
        NatPolicy natPolicy = linphoneCore.getNatPolicy();
        natPolicy.enableIce(true);          // 启用 ICE
        natPolicy.enableStun(true);         // 启用 STUN
        // STUN server used to learn the public address offered as an ICE candidate.
        natPolicy.setStunServer("stun.linphone.org"); // STUN 服务器
        natPolicy.enableTurn(true);         // 启用 TURN
        linphoneCore.setNatPolicy(natPolicy); // 应用 NAT 策略
        Log.d("LinphoneManager", "启动核心线程");
        // 启动核心线程
        new Thread(() -> {
            Log.d("LinphoneManager", "核心线程运行中...");
            while (!Thread.interrupted()) {
                try {
                    Thread.sleep(20); // 每次迭代间隔
                } catch (InterruptedException e) {
                    Log.d("LinphoneManager", "核心线程中断");
                    break;
                }
                // iterate() is what makes the Core process network events and fire the listener
                // methods; at one pass per 20 ms sleep it runs roughly 50 times a second.
                linphoneCore.iterate();
            }
        }).start();
    }

    /**
     * Creates the singleton on first call from the application context; later calls ignore their
     * argument and return the same instance.
     */
    public static synchronized LinphoneManager getInstance(Context context) {
        Log.d("LinphoneManager", "初始化LinphoneManager instance");
        if (instance == null) {
            instance = new LinphoneManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run once, so callers of this form depend on that
     * order.
     */
    public static synchronized LinphoneManager getInstance() {
        Log.d("LinphoneManager", "获取LinphoneManager instance");
        return instance;
    }

    /**
     * Parses a JSON string with username, password, domain and register, builds
     * sip:username@domain as identity and requests registration over UDP. For example username
     * 1001 and domain pbx give identity sip:1001@pbx and server sip:pbx;transport=udp. Returns
     * {state: true} once registration is requested, not when it succeeds; the outcome arrives
     * later in onRegistrationStateChanged.
     */
    public String connect(Object jsonStr) {
        // The argument is cast to String, so any other type throws ClassCastException.
        JSONObject json = JSONObject.parseObject((String) jsonStr);
        String username = json.getString("username");
        String password = json.getString("password");
        String domain = json.getString("domain");
        String register = json.getString("register");

        Log.d("LinphoneManager", "连接地址：" + "sip:" + username + "@" + domain);
        Log.d("LinphoneManager", "Username: " + username);
        // Only whether a password is present is logged, never its value.
        Log.d("LinphoneManager", "Password: " + (password == null ? "null" : "******"));
        Log.d("LinphoneManager", "Domain: " + domain);
        Log.d("LinphoneManager", "register: " + register);


        // 验证 SIP 地址
        Address address = Factory.instance().createAddress("sip:" + username + "@" + domain);
        // A null address returns early, before the Core is started or any configuration is
        // created.
        if (address == null) {
            Log.e("LinphoneManager", "SIP 地址无效: " + "sip:" + username + "@" + domain);
            return "{state: false, msg: 'SIP 地址无效'}";
        }
        // Only username, password and domain are filled; user id, HA1 and realm are left null.
        AuthInfo authInfo = Factory.instance().createAuthInfo(username, null, password, null, null, domain);
        linphoneCore.setRing("ring.wav");


        // 启动核心
        linphoneCore.start();
        // 配置SIP代理
        proxyConfig = linphoneCore.createProxyConfig();

        // The settings between edit() and done() are applied together when done() is called.
        proxyConfig.edit();
        proxyConfig.setIdentityAddress(address);
        // Server and route both point at the domain over UDP, so requests go straight to it.
        proxyConfig.setServerAddr("sip:" + domain + ";transport=udp");
        // Registration and publish lifetimes are both 300 seconds.
        proxyConfig.setExpires(300); // 设置超时到300秒
        proxyConfig.setPublishExpires(300);
        proxyConfig.setRoute("sip:" + domain + ";transport=udp"); // 显式路由
        proxyConfig.enableRegister(true); // 显式启用注册
        linphoneCore.addAuthInfo(authInfo);
        proxyConfig.done();

        // While an earlier registration is still marked active, the new configuration is built but
        // not added to the Core. Otherwise it replaces any config an earlier connect added.
        if (!isRegistered) {
            linphoneCore.clearProxyConfig();
            linphoneCore.addProxyConfig(proxyConfig);
        }

        // A register value of "n" calls ensureRegistered(); a missing register field makes equals
        // throw a NullPointerException.
        if (register.equals("n")) {
            linphoneCore.ensureRegistered();
        }
        Log.d("LinphoneManager", "添加 ProxyConfig，地址: " + proxyConfig.getIdentityAddress().asString());
        Log.d("LinphoneManager", "注册中...");
        return "{state: true}";
    }

    /**
     * Tears down in order: removes proxy and auth entries, refreshes registers, clears the local
     * flag, then stops the Core. A later connect() starts the Core again and rebuilds the
     * configuration.
     */
    public String stop() {
        Log.d("LinphoneManager", "停止退出注册...");
        linphoneCore.clearProxyConfig();
        linphoneCore.clearAllAuthInfo();
        linphoneCore.refreshRegisters();
        isRegistered = false;
        linphoneCore.stop();
        return "{state: true}";
    }

    /**
     * Reads phone and domain from the JSON string and dials them through callOut(); callId only
     * appears in the log.
     */
    public String makeCall(Object jsonStr) {
        JSONObject json = JSONObject.parseObject((String) jsonStr);
        String phone = json.getString("phone");
        String domain = json.getString("domain");
        String callId = json.getString("callId");
        String caller = json.getString("caller");
        Boolean result = callOut(phone,domain);
        if (result) {
            Log.d("LinphoneManager", "Call started to " + phone + "， callId is " + callId);
            return "{state: true}";
        } else {
            Log.e("LinphoneManager", "Failed to start call");
            return "{state: false}";
        }
    }

    /**
     * Builds sip:phone@domain, for example phone 200 and domain pbx give sip:200@pbx, and invites
     * it with audio-enabled parameters. Returns true when the Core created a Call object; the
     * call's later progress is reported through onCallStateChanged.
     */
    public boolean callOut(String phone, String domain) {
        CallParams params = linphoneCore.createCallParams(null);
        String sipAddress = "sip:" + phone + "@" + domain;
        // 启用音频
        params.enableAudio(true);
        // 发起呼叫
        Call call = linphoneCore.inviteAddressWithParams(
                Factory.instance().createAddress(sipAddress),
                params
        );

        // 检查呼叫是否成功初始化
        if (call != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Acts on the call stored by onCallStateChanged when one exists; with no stored call, for
     * example during an outgoing call, it terminates every call on the Core.
     */
    public String hangup() {
        if (lastCall != null) {
            Call.State state = lastCall.getState();
            Log.d("LinphoneManager", "当前通话状态：" + state);

            // IncomingReceived and IncomingEarlyMedia mean the call was never answered, so it is
            // rejected with Reason.Declined rather than ended as an established session.
            if (state == Call.State.IncomingReceived || state == Call.State.IncomingEarlyMedia) {
                lastCall.decline(Reason.Declined); // 来电时拒绝
            } else {
                lastCall.terminate(); // 挂断已连接的通话
            }
            // Clearing the stored call makes the next hangup fall back to terminating all calls.
            lastCall = null;
        } else {
            Log.d("LinphoneManager", "挂断全部电话");
            linphoneCore.terminateAllCalls(); // 挂断所有呼叫
        }
        return "{state: true}";
    }

    /**
     * Answers the incoming call stored by onCallStateChanged, so it needs a prior IncomingReceived
     * event; with no stored call it answers state false.
     */
    public String accept() {
        if (lastCall == null) {
            return "{state: false}";
        }
        lastCall.accept();
        return "{state: true}";
    }

    /**
     * Reports speakerphone and Bluetooth SCO state plus whether any Bluetooth device is paired, as
     * a JSON-like string. When the adapter is missing or disabled it returns early with
     * bluetoothEnabled: false and no speaker or SCO fields. Any exception becomes a state: false
     * reply.
     */
    public String isAudioConnected() {
        try {
            // 检查mainContext是否可用
            if (mainContext == null) {
                Log.e("LinphoneManager", "Context未初始化");
                return "{state: false, msg: 'Context未初始化'}";
            }
            
            // 获取AudioManager实例
            AudioManager audioManager = (AudioManager) mainContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                Log.e("LinphoneManager", "AudioManager未初始化");
                return "{state: false, msg: 'AudioManager未初始化'}";
            }
            
            // 获取蓝牙和扬声器状态
            boolean isSpeakerplayerOpen = audioManager.isSpeakerphoneOn();
            boolean isBluetoothOpen = audioManager.isBluetoothScoOn();
            
            // 检测是否有已配对的蓝牙设备
            boolean hasBondedDevices = false;
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                return "{state: true, bluetoothEnabled: false}";
            }
            // 添加一个BroadcastReceiver来监听蓝牙耳机连接状态变化
            IntentFilter filter = new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // 不需要在这里处理，我们只是想确保有一个接收器而已
                }
            };
            mainContext.registerReceiver(receiver, filter);
            
            // 使用getBondedDevices()获取连接过的设备
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            // Bonded means paired, not currently connected, so a paired headset that is switched
            // off still gives true.
            hasBondedDevices = bondedDevices != null && !bondedDevices.isEmpty();
            mainContext.unregisterReceiver(receiver);
            

            Log.d("LinphoneManager", "是否连接蓝牙：" + hasBondedDevices);
            Log.d("LinphoneManager", "是否开启蓝牙：" + isBluetoothOpen);
            Log.d("LinphoneManager", "是否开启扬声器：" + isSpeakerplayerOpen);

            return "{state: true, isSpeakerOpen: " + isSpeakerplayerOpen + ", hasBondedDevices: " + hasBondedDevices + ", isBluetoothOpen: " + isBluetoothOpen + "}";
        } catch (Exception e) {
            Log.e("LinphoneManager", "检查蓝牙设备连接状态失败: " + e.getMessage());
            return "{state: false, msg: '检查蓝牙设备连接状态失败'}";
        }
    }

    /**
     * Switches the system audio route by the audio field: speaker, earpiece or bluetooth. Each
     * branch first puts AudioManager into communication mode, the mode these speaker and SCO
     * settings apply to during a call. Unknown values return state false; a missing field throws
     * inside the try and yields the generic failure reply.
     */
    public String setAudioRoute(Object jsonStr) {
        try {
            JSONObject json = JSONObject.parseObject((String) jsonStr);
            String audio = json.getString("audio");
            
            // 检查mainContext是否可用
            if (mainContext == null) {
                Log.e("LinphoneManager", "Context未初始化");
                return "{state: false, msg: 'Context未初始化'}";
            }
            
            // 获取AudioManager实例
            AudioManager audioManager = (AudioManager) mainContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                Log.e("LinphoneManager", "无法获取AudioManager");
                return "{state: false, msg: '无法获取AudioManager'}";
            }
            
            // 根据audio类型切换音频路由
            switch (audio.toLowerCase()) {
                case "speaker":
                    // 设置为扬声器播放模式
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.stopBluetoothSco();
                    audioManager.setBluetoothScoOn(false);
                    Log.d("LinphoneManager", "切换到扬声器模式");
                    break;
                case "earpiece":
                    // 设置为听筒模式
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    // Turning the speakerphone off sends call audio to the earpiece.
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.stopBluetoothSco();
                    audioManager.setBluetoothScoOn(false);
                    Log.d("LinphoneManager", "切换到听筒模式");
                    break;
                case "bluetooth":
                    // 设置为蓝牙输出
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    // SCO is both switched on and its link started so call audio can reach the
                    // headset.
                    audioManager.setBluetoothScoOn(true);
                    audioManager.startBluetoothSco();
                    Log.d("LinphoneManager", "切换到蓝牙模式");
                    break;
                default:
                    Log.w("LinphoneManager", "未知的音频路由类型: " + audio);
                    return "{state: false, msg: '未知的音频路由类型'}";
            }
            
            return "{state: true}";
        } catch (Exception e) {
            Log.e("LinphoneManager", "设置音频路由失败: " + e.getMessage());
            return "{state: false, msg: '设置音频路由失败'}";
        }
    }

    /**
     * Gives other classes direct access to the shared Core, which the background loop keeps
     * iterating.
     */
    public Core getLinphoneCore() {
        return linphoneCore;
    }

    // 监听通话状态
    @Override
    public void onTransferStateChanged(Core core, Call call, Call.State state) {
        // Most listener methods only write a log line; only onCallStateChanged and
        // onRegistrationStateChanged change state or notify the page.
        Log.i("LinphoneManagerListen", "onTransferStateChanged");
    }
    @Override
    public void onFriendListCreated(Core core, FriendList friendList) {
        Log.i("LinphoneManagerListen", "onFriendListCreated");
    }
    @Override
    public void onSubscriptionStateChanged(Core core, Event event, SubscriptionState state) {
        Log.i("LinphoneManagerListen", "onSubscriptionStateChanged");
    }
    @Override
    public void onCallLogUpdated(Core core, CallLog callLog) {
        Log.i("LinphoneManagerListen", "onCallLogUpdated");
    }
    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        Log.i("LinphoneManagerListen", "onCallStateChanged");
        Log.i("LinphoneManagerListen", "onCallStateChanged:" + state);
        Log.i("LinphoneManagerListen", "onCallStateChanged:" + message);
        String status = "";
        switch (state) {
            case Idle:
                // 待机状态
                status = "Idle";
                break;
            case IncomingReceived:
                // 来电通知
                status = "IncomingReceived";
                // Only incoming calls are stored; a second incoming call replaces the first.
                lastCall = call;
                break;
            case OutgoingInit:
        	    // 呼叫方初始化
        	    status = "OutgoingInit";
        	    break;
        	case OutgoingProgress:
        	    // 呼叫处理中
        	    status = "OutgoingProgress";
        	    break;
        	case OutgoingRinging:
        	    // 对端振铃
        	    status = "OutgoingRinging";
        	    break;
            case OutgoingEarlyMedia:
                // 对端振铃
                status = "OutgoingEarlyMedia";
                break;
            case Connected:
                // 通话连接
                status = "Connected";
                break;
            case StreamsRunning:
        	    // 媒体流已建立
        	    status = "StreamsRunning";
        	    break;
            case Pausing:
        	    // 通话暂停中
        	    status = "Pausing";
        	    break;
            case Paused:
        	    // 通话已暂停
        	    status = "Paused";
        	    break;
            case Resuming:
        	    // 通话将继续
        	    status = "Resuming";
        	    break;
            case Referred:
        	    // 通话已引用
        	    status = "Referred";
        	    break;
            case Error:
        	    // 通话错误
        	    status = "Error";
        	    break;
            case End:
                // 通话正常结束
                status = "End";
                break;
            case PausedByRemote:
        	    // 通话已暂停
        	    status = "PausedByRemote";
        	    break;
            case UpdatedByRemote:
        	    // 通话已更新
        	    status = "UpdatedByRemote";
        	    break;
            case IncomingEarlyMedia:
        	    // 通话接入中
        	    status = "IncomingEarlyMedia";
        	    break;
            case Updating:
        	    // 通话更新中
        	    status = "Updating";
        	    break;
            case Released:
        	    // 通话已释放
        	    status = "Released";
        	    // A released incoming call is no longer the one that hangup() acts on.
        	    if (call == lastCall) {
        	        lastCall = null;
        	    }
        	    break;
            case EarlyUpdatedByRemote:
        	    // 通话已更新
        	    status = "EarlyUpdatedByRemote";
        	    break;
            case EarlyUpdating:
        	    status = "EarlyUpdating";
        	    // 通话更新中
        	    break;
        }
        // WebView 回调
        String jsonData = "{type:\"CALL\",state:\"" + status + "\",message:" + JSON.toJSONString(String.valueOf(message)) + "}";
        Log.i("LinphoneManagerListen", jsonData);
        // Callbacks run inside iterate(), so this call is made from the background loop thread,
        // not the UI thread.
        MainActivity.dWebView.callHandler("sipCallStateListenerStatus", new Object[]{jsonData});
    }
    @Override
    public void onAuthenticationRequested(Core core, AuthInfo authInfo, AuthMethod methodServer) {
        Log.i("LinphoneManagerListen", "onAuthenticationRequested");
    }
    @Override
    public void onNotifyPresenceReceivedForUriOrTel(Core core, Friend linphoneFriend, String uriOrTel, PresenceModel presenceModel) {
        Log.i("LinphoneManagerListen", "onNotifyPresenceReceivedForUriOrTel");
    }
    @Override
    public void onChatRoomStateChanged(Core core, ChatRoom chatRoom, ChatRoom.State state) {
        Log.i("LinphoneManagerListen", "onChatRoomStateChanged");
    }
    @Override
    public void onBuddyInfoUpdated(Core core, Friend linphoneFriend) {
        Log.i("LinphoneManagerListen", "onBuddyInfoUpdated");
    }
    @Override
    public void onNetworkReachable(Core core, boolean reachable) {
        Log.i("LinphoneManagerListen", "onNetworkReachable");
    }
    @Override
    public void onNotifyReceived(Core core, Event event, String notifiedEvent, Content body) {
        Log.i("LinphoneManagerListen", "onNotifyReceived：" + notifiedEvent);
    }
    @Override
    public void onNewSubscriptionRequested(Core core, Friend linphoneFriend, String url) {
        Log.i("LinphoneManagerListen", "onNewSubscriptionRequested：" + url);
    }
    @Override
    public void onCallStatsUpdated(Core core, Call call, CallStats stats) {
        Log.i("LinphoneManagerListen", "onCallStatsUpdated");
    }
    @Override
    public void onNotifyPresenceReceived(Core core, Friend linphoneFriend) {
        Log.i("LinphoneManagerListen", "onNotifyPresenceReceived");
    }
    @Override
    public void onEcCalibrationAudioInit(Core core) {
        Log.i("LinphoneManagerListen", "onEcCalibrationAudioInit");
    }
    @Override
    public void onMessageReceived(Core core, ChatRoom cr, ChatMessage message) {
        Log.i("LinphoneManagerListen", "onMessageReceived");
    }
    @Override
    public void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs) {
        Log.i("LinphoneManagerListen", "onEcCalibrationResult");
    }
    @Override
    public void onSubscribeReceived(Core core, Event event, String subscribeEvent, Content body) {
        Log.i("LinphoneManagerListen", "onSubscribeReceived");
    }
    @Override
    public void onInfoReceived(Core core, Call call, InfoMessage message) {
        Log.i("LinphoneManagerListen", "onInfoReceived");
    }
    @Override
    public void onChatRoomRead(Core core, ChatRoom chatRoom) {
        Log.i("LinphoneManagerListen", "onChatRoomRead");
    }
    @Override
    public void onRegistrationStateChanged(Core core, ProxyConfig config, RegistrationState state, String message) {
        Log.i("LinphoneManagerListen", "onRegistrationStateChanged");
        Log.i("LinphoneManagerListen", message);
        if (state == RegistrationState.Ok) {
            Log.d("LinphoneManagerListen", "SIP Registration OK");
            if (!isRegistered) {
                MainActivity.dWebView.callHandler("sipCallStateListenerStatus", new Object[]{"{type:\"REGISTER\",state:\"OK\"}"});
            }
            isRegistered = true;
        } else if (state == RegistrationState.Failed) {
            isRegistered = false;
            Log.e("Linphone", "SIP Registration Failed: " + message);
        } else if (state == RegistrationState.Cleared) {
            isRegistered = false;
        }
    }
    @Override
    public void onFriendListRemoved(Core core, FriendList friendList) {
        Log.i("LinphoneManagerListen", "onFriendListRemoved");
    }
    @Override
    public void onReferReceived(Core core, String referTo) {
        Log.i("LinphoneManagerListen", "onReferReceived");
    }
    @Override
    public void onQrcodeFound(Core core, String result) {
        Log.i("LinphoneManagerListen", "onQrcodeFound");
    }
    @Override
    public void onConfiguringStatus(Core core, ConfiguringState status, String message) {
        Log.i("LinphoneManagerListen", "onConfiguringStatus");
    }
    @Override
    public void onCallCreated(Core core, Call call) {
        Log.i("LinphoneManagerListen", "onCallCreated");
    }
    @Override
    public void onPublishStateChanged(Core core, Event event, PublishState state) {
        Log.i("LinphoneManagerListen", "onPublishStateChanged");
    }
    @Override
    public void onCallEncryptionChanged(Core core, Call call, boolean mediaEncryptionEnabled, String authenticationToken) {
        Log.i("LinphoneManagerListen", "onCallEncryptionChanged");
    }
    @Override
    public void onIsComposingReceived(Core core, ChatRoom chatRoom) {
        Log.i("LinphoneManagerListen", "onIsComposingReceived");
    }
    @Override
    public void onMessageReceivedUnableDecrypt(Core core, ChatRoom callLog, ChatMessage message) {
        Log.i("LinphoneManagerListen", "onMessageReceivedUnableDecrypt");
    }
    @Override
    public void onLogCollectionUploadProgressIndication(Core core, int offset, int total) {
        Log.i("LinphoneManagerListen", "onLogCollectionUploadProgressIndication");
    }
    @Override
    public void onChatRoomSubjectChanged(Core core, ChatRoom chatRoom) {
        Log.i("LinphoneManagerListen", "onChatRoomSubjectChanged");
    }
    @Override
    public void onVersionUpdateCheckResultReceived(Core core, VersionUpdateCheckResult result, String version, String url) {
        Log.i("LinphoneManagerListen", "onVersionUpdateCheckResultReceived");
    }
    @Override
    public void onEcCalibrationAudioUninit(Core core) {
        Log.i("LinphoneManagerListen", "onEcCalibrationAudioUninit");
    }
    @Override
    public void onGlobalStateChanged(Core core, GlobalState state, String message) {
        Log.i("LinphoneManagerListen", "onGlobalStateChanged：" + state + " - " + message);
        // Shutdown is only logged; the handler takes no further action.
        if (state == GlobalState.Shutdown) {
            Log.e("LinphoneManagerListen", "核心服务异常终止: " + message + "，尝试重启服务");
        }
    }
    @Override
    public void onLogCollectionUploadStateChanged(Core core, Core.LogCollectionUploadState state, String info) {
        Log.i("LinphoneManagerListen", "onLogCollectionUploadStateChanged");
    }
    @Override
    public void onDtmfReceived(Core core, Call call, int dtmf) {
        Log.i("LinphoneManagerListen", "onDtmfReceived");
    }
    @Override
    public void onChatRoomEphemeralMessageDeleted(Core core, ChatRoom chatRoom) {
        Log.i("LinphoneManagerListen", "onChatRoomEphemeralMessageDeleted");
    }
    @Override
    public void onMessageSent(Core core, ChatRoom cr, ChatMessage message) {
        Log.i("LinphoneManagerListen", "onMessageSent");
    }
}
