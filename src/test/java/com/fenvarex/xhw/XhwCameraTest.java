/*
 * Drives the app's panorama camera screens under Robolectric against a CameraStandIn server on the
 * loopback address. Its host and port are set as the camera.host and camera.port system properties
 * before the app is initialised. Screens are chained by hand: a click queues a started intent,
 * nextStarted polls for it and checks its target class, and open builds that activity from it.
 * Every asynchronous check goes through waitFor. Four of the seven tests start from
 * connectAndInit, and the module test repeats its steps with the module's own activities and
 * connector callback.
 */
package com.fenvarex.xhw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.bralelor.camera.library.cameramanager.HZCameraConfigure;
import com.bralelor.camera.library.cameramanager.HZCameraConnector;
import com.bralelor.camera.library.cameramanager.HZCameraEnv;
import com.dorrobex.moduleXhwCamera.XhwDelegate;

import camerastandin.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The panorama camera screens, from the page's entry screen, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XhwCameraTest {
    /**
     * Each test gets fresh samples and storage folders, removed afterwards, so photos taken in one
     * test do not reach the next test's camera.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        File samples = folder.newFolder("samples");
        // Writes four 8x4 black JPEGs named s1 to s4, so they sort in shot order. CameraStandIn
        // copies the first four sorted .jpg files as IMG_1 to IMG_4, and a shot with no sample
        // left is reported with picture status 0.
        for (int i = 1; i <= 4; i++) {
            ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", new File(samples, "s" + i + ".jpg"));
        }
        camera = new CameraStandIn(0, samples, folder.newFolder("storage"));
        System.setProperty("camera.host", "127.0.0.1");
        System.setProperty("camera.port", String.valueOf(camera.getPort()));
        Application app = RuntimeEnvironment.getApplication();
        new XhwApplication().init(app);
        HZCameraEnv.deleteCamera("XHW_standin");
        // Sends connector callbacks to the app's CameraConnector singleton; the module test swaps
        // in the module's own.
        HZCameraConnector.sharedConnector().setCallback(CameraConnector.getInstance());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
    }

    @After
    public void stopCamera() throws Exception {
        // The shared connector outlives the test, so a live connection is closed and awaited as
        // dropped before the camera server goes away.
        if (HZCameraConnector.sharedConnector().isConnected()) {
            HZCameraConnector.sharedConnector().disconnectCamera();
            waitFor(() -> !HZCameraConnector.sharedConnector().isConnected());
        }
        camera.stop();
    }

    private static void joinWifi(String ssid) {
        // Only the SSID is set: XHW_standin stands for the camera's hotspot and HomeWifi for any
        // other network.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid(ssid.getBytes()).build());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 1500 rounds of idling the main looper, checking, then sleeping 20 ms, which
        // is about 30 s of sleep before failing. Idling first lets work posted to the main thread
        // from other threads show in the same round's check.
        for (int i = 0; i < 1500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static Intent nextStarted(Activity from, Class<?> expected) throws InterruptedException {
        // The one-element array lets the lambda keep what it polled. Each poll takes an intent off
        // the queue, so one without a component is dropped for good.
        Intent[] started = new Intent[1];
        // intents with no component (a permission request) are passed over
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Connects on the camera's hotspot and initialises it; the connect button then reads 拍摄. */
    private static ConnectionActivity connectAndInit() throws Exception {
        joinWifi("XHW_standin");
        ConnectionActivity connection = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        assertEquals("已连接热点：XHW_standin", ((TextView) connection.findViewById(R.id.tv_connected_hotspot)).getText().toString());

        // No click is made here: the connection screen starts InitCameraActivity by itself when it
        // is on the camera's hotspot.
        InitCameraActivity init = open(InitCameraActivity.class, nextStarted(connection, InitCameraActivity.class));
        TextView battery = init.findViewById(R.id.tv_battery_info);
        // A percentage such as 100%, from CameraStandIn's StateOfCharge, shows once the camera's
        // info answer has arrived.
        waitFor(() -> battery.getText().toString().matches("\\d+%"));
        Button initButton = init.findViewById(R.id.btn_init_camera);
        // The first click starts initialisation and the label turns to 完成 when it is done. The
        // second click closes the screen.
        initButton.performClick();
        waitFor(() -> "完成".contentEquals(initButton.getText()));
        initButton.performClick();
        assertTrue(init.isFinishing());

        // The connection screen stays open under the closed init screen. After initialisation its
        // connect click ends with the label 拍摄.
        Button connect = connection.findViewById(R.id.btn_connect_camera);
        connect.performClick();
        waitFor(() -> "拍摄".contentEquals(connect.getText()));
        return connection;
    }

    @Test
    public void connectsInitialisesTakesPhotoAndOpensItFromTheAlbum() throws Exception {
        ConnectionActivity connection = connectAndInit();
        connection.findViewById(R.id.btn_connect_camera).performClick();
        TakePhotoActivity shooter = open(TakePhotoActivity.class, nextStarted(connection, TakePhotoActivity.class));
        shooter.findViewById(R.id.ib_take_photo).performClick();
        TextView state = shooter.findViewById(R.id.tv_take_photo_progress);
        // CameraStandIn's capture sends a start notice, four turn and picture-status notices, then
        // an end notice. This text is awaited as the end of the session.
        waitFor(() -> "点击按钮继续拍照".contentEquals(state.getText()));
        String[] thumbnails = shooter.getExternalFilesDir("Pictures/XHW_standin").list();
        assertEquals(1, thumbnails.length);
        assertTrue(thumbnails[0].endsWith("_thumbnail.jpg"));

        shooter.findViewById(R.id.photo_album_icon).performClick();
        PhotoAlbumActivity album = open(PhotoAlbumActivity.class, nextStarted(shooter, PhotoAlbumActivity.class));
        waitFor(() -> ((GridView) album.findViewById(R.id.album_list)).getAdapter() != null);
        GridView grid = album.findViewById(R.id.album_list);
        assertEquals(1, grid.getAdapter().getCount());
        // A row is built from the adapter to read the photo name it shows and to act as the
        // clicked view.
        View item = grid.getAdapter().getView(0, null, grid);
        String name = ((TextView) item.findViewById(R.id.tv1)).getText().toString();
        grid.performItemClick(item, 0, 0);

        Intent detailIntent = nextStarted(album, PhotoDetailActivity.class);
        assertEquals(name, detailIntent.getStringExtra("name"));
        PhotoDetailActivity detail = open(PhotoDetailActivity.class, detailIntent);
        TextView progress = detail.findViewById(R.id.montage_progress_tv);
        waitFor(() -> "图片合成完成".contentEquals(progress.getText()));

        // The row keeps 未合成 until the detail screen's result is handed back.
        assertEquals("未合成", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("has"));
        detail.findViewById(R.id.iv_nav_back).performClick();
        assertTrue(detail.isFinishing());
        // The two activities were built apart, so the album is given the detail screen's result
        // code and intent by hand, matched to its request through detailIntent. Only then does the
        // row read 已合成.
        shadowOf(album).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("已合成", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("has"));
    }

    @Test
    public void initialisesWhereTheDecimalSeparatorIsAComma() throws Exception {
        Locale locale = Locale.getDefault();
        // German formats decimals with a comma, and connectAndInit must still reach 拍摄 there. The
        // finally block restores the old default for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            connectAndInit();
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aFailedLastThumbnailStillEndsTheSession() throws Exception {
        ConnectionActivity connection = connectAndInit();
        // This only works after connectAndInit, whose initialisation writes the calibration folder
        // that deletePreviewCalibration asserts exists.
        deletePreviewCalibration();
        connection.findViewById(R.id.btn_connect_camera).performClick();
        TakePhotoActivity shooter = open(TakePhotoActivity.class, nextStarted(connection, TakePhotoActivity.class));
        shooter.findViewById(R.id.ib_take_photo).performClick();
        TextView state = shooter.findViewById(R.id.tv_take_photo_progress);
        waitFor(() -> "点击按钮继续拍照".contentEquals(state.getText()));
        assertTrue(shooter.findViewById(R.id.ib_take_photo).isEnabled());
    }

    @Test
    public void aStitchedPhotoThatDoesNotDecodeOpensWithoutAThumbnail() throws Exception {
        joinWifi("XHW_standin");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "房点全景家/XHW_standin_P.jpg");
        saved.getParentFile().mkdirs();
        // Plain text bytes saved as a .jpg, so decoding them fails.
        Files.write(saved.toPath(), "not a picture".getBytes());
        PhotoDetailActivity detail = open(PhotoDetailActivity.class, new Intent().putExtra("name", "P"));
        // The screen must stay open, and no thumbnail may be written for a file that would not
        // decode.
        assertTrue(!detail.isFinishing());
        assertEquals(0, detail.getExternalFilesDir("Pictures/XHW_standin").list().length);
    }

    /** Without the preview calibration data every thumbnail of a capture fails. */
    private static void deletePreviewCalibration() {
        // The files are deleted one by one because File.delete does not remove a folder that still
        // has entries. The final assert checks that the folder itself went.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "easy_panorama/XHW_standin/cali_preview");
        assertTrue(dir.isDirectory());
        for (File file : dir.listFiles()) {
            file.delete();
        }
        assertTrue(dir.delete());
    }

    @Test
    public void otherHotspotOpensConnectionHelp() throws Exception {
        joinWifi("HomeWifi");
        ConnectionActivity connection = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        connection.findViewById(R.id.btn_connect_camera).performClick();
        ConnectionHelpActivity help = open(ConnectionHelpActivity.class, nextStarted(connection, ConnectionHelpActivity.class));
        assertTrue(!help.isFinishing());
    }

    @Test
    public void cameraLostDuringACaptureIsToldAndTheAppKeepsRunning() throws Exception {
        ConnectionActivity connection = connectAndInit();
        connection.findViewById(R.id.btn_connect_camera).performClick();
        TakePhotoActivity shooter = open(TakePhotoActivity.class, nextStarted(connection, TakePhotoActivity.class));
        shooter.findViewById(R.id.ib_take_photo).performClick();
        // The server is stopped right after the shutter click, so the client connection closes
        // while the capture is under way.
        camera.stop();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("相机连接断开", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Gives any crash handling 300 ms to write a file before the crash folder is checked to be
        // empty.
        Thread.sleep(300);
        assertEquals(0, shooter.getExternalFilesDir("crash").list().length);
    }

    @Test
    public void moduleVersionAfterItsHelpScreenConnectsInitialisesAndTakesAPhoto() throws Exception {
        new XhwDelegate().onApplicationCreate(RuntimeEnvironment.getApplication(), null);
        HZCameraConnector.sharedConnector().setCallback(com.dorrobex.moduleXhwCamera.CameraConnector.getInstance());
        // Starting off the camera's hotspot sends the first connect click to the module's help
        // screen, which is then closed.
        joinWifi("HomeWifi");
        ActivityController<com.dorrobex.moduleXhwCamera.ConnectionActivity> controller =
                Robolectric.buildActivity(com.dorrobex.moduleXhwCamera.ConnectionActivity.class).setup();
        Activity connection = controller.get();
        Button connect = connection.findViewById(com.dorrobex.sdk.modulexhwcamera.R.id.btn_connect_camera);
        connect.performClick();
        open(com.dorrobex.moduleXhwCamera.ConnectionHelpActivity.class,
                nextStarted(connection, com.dorrobex.moduleXhwCamera.ConnectionHelpActivity.class)).finish();

        joinWifi("XHW_standin");
        // The lifecycle cycle brings the screen back as if returning from help, now on the
        // camera's hotspot, and the connection then starts without a click.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> HZCameraConnector.sharedConnector().isConnected());
        // the switch comes after the connect's firmware reply: its version must still reach init
        waitFor(() -> HZCameraConfigure.sharedConfigure().getCameraParams() != null);
        connect.performClick();
        Activity init = open(com.dorrobex.moduleXhwCamera.InitCameraActivity.class,
                nextStarted(connection, com.dorrobex.moduleXhwCamera.InitCameraActivity.class));
        Button initButton = init.findViewById(com.dorrobex.sdk.modulexhwcamera.R.id.btn_init_camera);
        initButton.performClick();
        waitFor(() -> "完成".contentEquals(initButton.getText()));
        initButton.performClick();

        // Back on the connection screen, one click reaches 拍摄 and the next opens the shooting
        // screen.
        connect.performClick();
        waitFor(() -> "拍摄".contentEquals(connect.getText()));
        connect.performClick();
        Activity shooter = open(com.dorrobex.moduleXhwCamera.TakePhotoActivity.class,
                nextStarted(connection, com.dorrobex.moduleXhwCamera.TakePhotoActivity.class));
        // the capture's last thumbnail fails: the session still ends
        deletePreviewCalibration();
        shooter.findViewById(com.dorrobex.sdk.modulexhwcamera.R.id.ib_take_photo).performClick();
        TextView state = shooter.findViewById(com.dorrobex.sdk.modulexhwcamera.R.id.tv_take_photo_progress);
        waitFor(() -> "点击按钮继续拍照".contentEquals(state.getText()));
    }
}
