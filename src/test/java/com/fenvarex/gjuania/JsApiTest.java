/*
 * Runs MainActivity under Robolectric and calls its page API through the same DSBridge object the
 * page uses, then checks what each call left behind: the reply string, a toast or dialog, a
 * started intent, a permission request, or JavaScript the activity evaluated back into the web
 * view. Replies have the form {"code":0,"data":...}, and the main looper is idled after each call
 * so posted work runs before asserting. Shadows of the package manager, telephony, location and
 * audio services supply the device state each test needs.
 */
package com.fenvarex.gjuania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvarex.gjuania.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import wendu.dsbridge.DWebView;

import java.util.ArrayList;
import java.util.Arrays;

/** Calls the page's native API the way index.html does, through DSBridge's _dsbridge object. */
@RunWith(RobolectricTestRunner.class)
public class JsApiTest {
    private MainActivity activity;

    @Before
    public void startMainActivity() {
        // setup runs create, start and resume, so the web view and its bridge exist before any
        // test calls in.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String call(String method, String data) {
        WebView webView = activity.findViewById(R.id.webview);
        // Fetches the object the activity registered as _dsbridge from the shadow web view instead
        // of going through JavaScript.
        DWebView.Bridge bridge = (DWebView.Bridge) shadowOf(webView).getJavascriptInterface("_dsbridge");
        // data is spliced in as raw JSON text, so a string argument must arrive already quoted, as
        // "\"hello\"" does, and null passes JSON null.
        String reply = bridge.call(method, "{\"data\":" + data + "}");
        // Runs work the call posted to the main thread, such as dialogs, toasts and evaluated
        // JavaScript, before the test looks.
        ShadowLooper.idleMainLooper();
        return reply;
    }

    private String lastStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Explicit intents give their activity class name, implicit ones such as store or map
        // links their data URI.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        // Only the package name is set, which is all an installed-package lookup needs.
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void echoToastAndAlertReachThePage() {
        // echo.syn hands its data back unchanged, which shows the bare reply format.
        assertEquals("{\"code\":0,\"data\":\"hello\"}", call("echo.syn", "\"hello\""));

        call("toast", "{\"msg\":\"saved\"}");
        // The toast shows the msg field of the argument.
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        call("alert", "{\"msg\":\"check the form\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's standard message view holds the msg field.
        assertEquals("check the form", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void checkPermissionsAnswersPerKey() {
        // Only the camera is granted, so camera answers granted:true and location granted:false,
        // in the order of the list.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String reply = call("checkPermissions", "{\"list\":[\"camera\",\"location\"]}");
        assertTrue(reply, reply.contains("{granted:true}") && reply.indexOf("{granted:false}") > reply.indexOf("{granted:true}"));
    }

    @Test
    public void requestPermissionAsksForAllTheListedPermissionsInOneRequest() {
        // the camera was refused once: its rationale is pending, the microphone's is not
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Both permissions go into one request in list order, even though only the camera has a
        // rationale pending.
        call("requestPermission", "{\"list\":[\"camera\",\"microphone\"]}");
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void getLastCallLogReturnsTheNewestRow() {
        // Registers CallLogProvider under the call log authority so the activity's query reaches
        // the in-memory table below.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        ContentValues older = new ContentValues();
        older.put(CallLog.Calls.NUMBER, "10086");
        older.put(CallLog.Calls.DATE, 1000L);
        older.put(CallLog.Calls.DURATION, 5);
        older.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        // The copy keeps duration 5; number, date and type change, so the newer row differs in all
        // three checked fields.
        ContentValues newer = new ContentValues(older);
        newer.put(CallLog.Calls.NUMBER, "10010");
        newer.put(CallLog.Calls.DATE, 2000L);
        newer.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        activity.getContentResolver().insert(CallLog.Calls.CONTENT_URI, older);
        activity.getContentResolver().insert(CallLog.Calls.CONTENT_URI, newer);

        String reply = call("getLastCallLog", "null");
        // The reply holds the row with the later date, 10010, with the outgoing type shown as 呼出,
        // and not the older number; its quotes are escaped because the text sits inside the JSON
        // reply.
        assertTrue(reply, reply.contains("number:\\\"10010\\\"") && reply.contains("呼出") && !reply.contains("10086"));
        // The cursor handed out last must already be closed when the call returns.
        assertTrue(CallLogProvider.last.isClosed());
    }

    @Test
    public void pushPageOpensTheCameraSections() {
        // Each page name opens one activity class, the two here in different packages.
        call("pushPage", "{\"page\":\"FdCameraHomeController\"}");
        assertEquals("com.fenvarex.xhw.ConnectionActivity", lastStarted());
        call("pushPage", "{\"page\":\"WLCameraController\"}");
        assertEquals("com.fenvarex.gjuania.wlcamera.MainActivity", lastStarted());
    }

    @Test
    public void nativePhotoAlbumHandsThePickedPathsToThePage() {
        // maxSelectCount travels with the page name; the picker's answer is then fed back with
        // receiveResult as its select_result list.
        call("pushPage", "{\"page\":\"nativePhotoAlbum\",\"maxSelectCount\":3}");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.donkingliang.imageselector.ImageSelectorActivity", picker.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        ShadowLooper.idleMainLooper();

        String js = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastEvaluatedJavascript();
        // The result is a JSON string inside the script, so its quotes appear escaped.
        assertTrue(js, js.contains("nativePhotoAlbum_return") && js.contains("b.jpg") && js.contains("\\\"status\\\":true"));
    }

    @Test
    public void mapsAndQqAnswerByWhatIsInstalled() {
        // Without the map app installed, makeUpMap opens a store link for its package; after
        // install it opens a route to the given latitude and longitude.
        call("makeUpMap", "{\"name\":\"baidu\",\"lat\":\"39.9\",\"lng\":\"116.4\",\"title\":\"home\"}");
        assertTrue(lastStarted().startsWith("market://details?id=com.baidu.BaiduMap"));
        // isInstalledQQ answers status:false until its package is installed a few lines below.
        assertTrue(call("isInstalledQQ", "null").contains("status:false"));

        install("com.baidu.BaiduMap");
        install("com.tencent.mobileqq");
        // With the package present, isInstallMap replies with a bare true as data.
        assertEquals("{\"code\":0,\"data\":true}", call("isInstallMap", "{\"name\":\"baidu\"}"));
        call("makeUpMap", "{\"name\":\"baidu\",\"lat\":\"39.9\",\"lng\":\"116.4\",\"title\":\"home\"}");
        assertTrue(lastStarted().startsWith("baidumap://map/direction?destination=latlng:39.9,116.4"));
        assertTrue(call("isInstalledQQ", "null").contains("status:true"));
    }

    @Test
    public void aLocationFixReachesBdLocation() {
        // Both location permissions are granted before starting, so the client can deliver fixes.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        call("startLocation", "null");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(120.25);
        // The shadow location manager delivers the GPS fix, so the page sees shifted coordinates
        // rather than 31.5 and 120.25.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        WebView webView = activity.findViewById(R.id.webview);
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // MainActivity asks for bd09ll: the WGS84 fix arrives as its Baidu point
        assertTrue(js, js.contains("\"bdLocation\"") && js.contains("latitude:31.5043") && js.contains("longitude:120.2610"));
    }

    @Test
    public void sipRegistersAndACallEndsOnHangUp() throws InterruptedException {
        WebView webView = activity.findViewById(R.id.webview);
        // Ends any earlier session so connect starts from nothing.
        call("sipStop", "{}");
        // Connect answers at once with state true; the register result arrives later as evaluated
        // JavaScript, hence the 200 ms sleep before idling the looper.
        assertEquals("{\"code\":0,\"data\":\"{state: true}\"}",
                call("sipConnect", "{\"username\":\"1001\",\"password\":\"pw\",\"domain\":\"127.0.0.1\",\"register\":\"y\"}"));
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("sipCallStateListenerStatus") && js.contains("REGISTER") && js.contains("OK"));

        call("sipMakeCall", "{\"phone\":\"200\",\"domain\":\"127.0.0.1\",\"callId\":\"c1\",\"caller\":\"1001\"}");
        // Each call state change is pushed to the page: dialing gives OutgoingProgress and hanging
        // up gives Released.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("OutgoingProgress"));
        call("sipHangup", "{}");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("Released"));

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Choosing bluetooth turns SCO on; choosing speaker then turns the speakerphone on and SCO
        // off.
        call("sipSetAudioRoute", "{\"audio\":\"bluetooth\"}");
        assertTrue(audio.isBluetoothScoOn());
        call("sipSetAudioRoute", "{\"audio\":\"speaker\"}");
        assertTrue(audio.isSpeakerphoneOn() && !audio.isBluetoothScoOn());
    }

    @Test
    public void phoneStateReachesThePageOnceInEachBurst() throws InterruptedException {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        WebView webView = activity.findViewById(R.id.webview);
        Intent changed = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        activity.sendBroadcast(changed);
        ShadowLooper.idleMainLooper();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("callStateListenerStatus") && js.contains("RINGING"));

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        activity.sendBroadcast(changed);
        ShadowLooper.idleMainLooper();
        // OFFHOOK sent right after RINGING is held back, so the page still shows RINGING.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("RINGING"));

        Thread.sleep(1000);
        activity.sendBroadcast(changed);
        ShadowLooper.idleMainLooper();
        // After a one-second pause the same broadcast delivers OFFHOOK.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("OFFHOOK"));
    }

    /** A call log that keeps its rows in SQLite and answers queries in the asked order. */
    public static class CallLogProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider starts empty.
            db = SQLiteDatabase.create(null);
            // The columns carry the CallLog.Calls names the test inserts.
            db.execSQL("CREATE TABLE calls (name TEXT, number TEXT, date INTEGER, duration INTEGER, type INTEGER)");
            return true;
        }

        /**
         * Keeps the cursor of the latest query so the test can check it was closed.
         */
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Group and having are null; sortOrder passes through, so the activity's own order
            // decides which row comes first.
            return last = db.query("calls", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the uri, the form ContentResolver.insert returns.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("calls", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            // getType, delete and update are not used by the tests and answer null or 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
