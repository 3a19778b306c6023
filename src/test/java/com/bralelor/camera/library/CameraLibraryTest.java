/*
 * Drives the camera library end to end against a CameraStandIn listening on loopback: each test
 * connects through the shared connector, runs a job such as taking, listing, downloading or
 * deleting photos, or stitching, and checks the events its callbacks push into one blocking queue.
 * Callbacks arrive on library threads, so each turns its outcome into a short string and the test
 * thread takes them in order with next, which waits up to 10 s. Teardown disconnects and stops the
 * camera so each test starts from its own fresh connection.
 */
package com.bralelor.camera.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.bralelor.camera.library.cameramanager.HZCameraConnector;
import com.bralelor.camera.library.cameramanager.HZCameraEnv;
import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.cameramanager.HZCameraSettings;
import com.bralelor.camera.library.cameramanager.HZCameraStateModel;
import com.bralelor.camera.library.cameramanager.HZICommandCommonResultCallback;
import com.bralelor.camera.library.photoprocessor.HZPhotoProcessor;

import camerastandin.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The camera library's jobs against the camera stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class CameraLibraryTest {
    /**
     * Holds the sample pictures, the camera's storage and the download folders; JUnit deletes it
     * after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Bounded at 64, so add throws rather than grow if callbacks flood it; every callback writes
     * here, so each event must be taken in the order it arrives.
     */
    private final BlockingQueue<String> events = new ArrayBlockingQueue<>(64);
    private CameraStandIn camera;
    private File storage;

    @Before
    public void connect() throws Exception {
        File samples = folder.newFolder("samples");
        // Writes four blank 8x4 JPEGs, s1.jpg to s4.jpg, into the samples folder handed to
        // CameraStandIn.
        for (int i = 1; i <= 4; i++) {
            ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", new File(samples, "s" + i + ".jpg"));
        }
        storage = folder.newFolder("storage");
        camera = new CameraStandIn(0, samples, storage);
        // Publishes the CameraStandIn's loopback host and port as system properties before the
        // library is set up and connects.
        System.setProperty("camera.host", "127.0.0.1");
        System.setProperty("camera.port", String.valueOf(camera.getPort()));

        // Setup runs against Robolectric's application before any connector call.
        HZCameraEnv.setup(RuntimeEnvironment.getApplication());
        HZCameraConnector.sharedConnector().setCallback(new HZCameraConnector.ICallback() {
            public void onCameraConnected() { events.add("connected"); }
            public void onCameraDisconnected(HZCameraConnector.ErrorType error) { events.add("disconnected " + error); }
            public void onCameraConnectFailed(HZCameraConnector.ErrorType error) { events.add("failed " + error); }
        });
        // A name starting with XHW_ is accepted, unlike HomeWifi in unsupportedHotspotIsRefused.
        HZCameraConnector.sharedConnector().connectCamera("XHW_standin");
        assertEquals("connected", next());
    }

    @After
    public void disconnect() throws Exception {
        // Only a live connection is closed, and its disconnected event is awaited so the camera is
        // stopped after the library has let go; tests that already lost the link skip this.
        if (HZCameraConnector.sharedConnector().isConnected()) {
            HZCameraConnector.sharedConnector().disconnectCamera();
            next();
        }
        camera.stop();
    }

    private String next() throws InterruptedException {
        // Returning the text timeout instead of null makes a missing event fail assertEquals with
        // a readable value.
        String event = events.poll(10, TimeUnit.SECONDS);
        return event == null ? "timeout" : event;
    }

    /**
     * One callback per command; the event's text, such as kRequestPhotoResFile, lets assertions
     * tell which command answered.
     */
    private HZICommandCommonResultCallback result() {
        return new HZICommandCommonResultCallback() {
            public void onSucceed(HZCameraEvent event) { events.add("ok " + event); }
            public void onFailed(HZCameraEvent event, int errorCode) { events.add("failed " + event + " " + errorCode); }
        };
    }

    private String takePhoto() throws InterruptedException {
        // Synchronized because onCapture runs on a library thread while the test thread reads the
        // list.
        List<String> captured = Collections.synchronizedList(new ArrayList<>());
        // Uses the 3-second delay setting; onTakePhotoEnd queues taken, and by then the four
        // onCapture calls must have been recorded.
        HZCameraManager.sharedManager().takePhoto(HZCameraStateModel.HZTakePhotoDelayInterval.kDelaySec3,
                new HZCameraManager.HZITakePhotoProgressDelegate() {
                    public void onTakePhotoStart() { }
                    public void onTakePhotoEnd() { events.add("taken"); }
                    public void onCapture(String photoName, int current, boolean ok) { captured.add(photoName + " " + current + " " + ok); }
                    public void onValidateLight(HZCameraSettings.HZSteeringEnginePosition position) { }
                    public void onFailed(HZCameraEvent event, int errorCode) { events.add("failed " + errorCode); }
                });
        assertEquals("taken", next());
        assertEquals(4, captured.size());
        // The fourth capture, index 3, names the photo: its entry reads name, 3, true, so
        // splitting on spaces gives the name, and the next line checks the whole entry.
        String photo = captured.get(3).split(" ")[0];
        assertEquals(photo + " 3 true", captured.get(3));
        return photo;
    }

    private List<String> listPhotos() throws InterruptedException {
        List<String> names = new ArrayList<>();
        HZCameraManager.sharedManager().requestPhotoResNameList(new HZCameraManager.HZIPhotoNameListCallback() {
            public void onPhotoNameListLoaded(ArrayList<String> list) { names.addAll(list); }
            public void onSucceed(HZCameraEvent event) { events.add("ok " + event); }
            public void onFailed(HZCameraEvent event, int errorCode) { events.add("failed " + errorCode); }
        });
        // Waits for the success event before handing back the list that onPhotoNameListLoaded
        // filled.
        assertEquals("ok kRequestPhotoResNameList", next());
        return names;
    }

    @Test
    public void takesPhotoAndListsIt() throws Exception {
        String photo = takePhoto();
        // After one photo, the camera lists exactly that one name.
        assertEquals(Collections.singletonList(photo), listPhotos());
    }

    @Test
    public void downloadsOneFileAndDeletesThePhoto() throws Exception {
        String photo = takePhoto();
        File destination = folder.newFolder("downloads");

        // Index 1 asks for the photo's second file, which is saved as IMG_2.jpg in a folder named
        // after the photo under the destination.
        HZCameraManager.sharedManager().requestPhotoResFile(photo, 1, destination.getPath(), result());
        assertEquals("ok kRequestPhotoResFile", next());
        File saved = new File(destination, photo + "/IMG_2.jpg");
        assertTrue(saved.length() > 0);

        // Deletion is checked twice: the camera's list comes back empty and the photo's folder is
        // gone from the CameraStandIn's storage.
        HZCameraManager.sharedManager().deletePhotoResList(new ArrayList<>(Collections.singletonList(photo)), result());
        assertEquals("ok kDeletePhotoResByNameList", next());
        assertTrue(listPhotos().isEmpty());
        assertFalse(new File(storage, photo).exists());
    }

    @Test
    public void lostConnectionIsReported() throws Exception {
        // Drops the link from the camera's side; the connector must notice by itself and report
        // disconnected, with any error type accepted by the prefix check.
        camera.disconnectClient();
        assertTrue(next().startsWith("disconnected"));
        assertFalse(HZCameraConnector.sharedConnector().isConnected());
    }

    @Test
    public void aFailedStitchIsNotAlsoReportedAsTimedOut() throws Exception {
        // no calibration data was loaded for this device, so the stitch fails at once
        HZPhotoProcessor processor = HZPhotoProcessor.switchToDevice(folder.newFolder("processor").getPath(), "XHW_new");
        // switchToDevice gives a processor whose device folder lies under the temporary folder, so
        // nothing was set up for it.
        processor.genPanoramaPhoto2k(folder.newFolder("photo").getPath(), new HZPhotoProcessor.IProcessorStitchPhotoResult() {
            public void onStitchSucceed(String stitchedPhotoName) { events.add("stitched"); }
            public void onStitchFailed(int errorCode) { events.add("stitch failed " + errorCode); }
            public void onStitchProgress(int progress) { }
        });
        // Only one failure with code 3001 may arrive; the wait below is 3 s past the timeout, so
        // this test takes over a minute.
        assertEquals("stitch failed 3001", next());
        // a stitch times out after 60 s
        assertNull(events.poll(63, TimeUnit.SECONDS));
    }

    @Test
    public void unsupportedHotspotIsRefused() throws Exception {
        HZCameraConnector.sharedConnector().connectCamera("HomeWifi");
        // The refusal comes through onCameraConnectFailed with kHotspotInvalid, not through a
        // disconnect.
        assertEquals("failed kHotspotInvalid", next());
    }
}
