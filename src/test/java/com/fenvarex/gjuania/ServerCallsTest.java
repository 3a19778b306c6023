/*
 * Runs MainActivity under Robolectric against a local AppServerStandIn whose splash and crash
 * folders live in a per-test temporary folder. Results are read from the activity's views, from
 * the AppInfo in MainActivity.app_info and from files on disk. startServer writes the splash files
 * and sets the interface.url system property to the server's port before any activity starts, and
 * stopServer clears it, so each test talks to its own server. start gives background requests a
 * fixed half second, and waitFor polls for results that may take longer. One test bypasses the
 * network and hands OkHttpDownloadCallback a response built by hand.
 */
package com.fenvarex.gjuania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenvarex.gjuania.activity.MainActivity;
import com.fenvarex.gjuania.http.OkHttpDownloadCallback;
import com.fenvarex.gjuania.utils.AppInfo;

import appserverstandin.AppServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Splash info and crash upload against the app server stand-in, pointed at by -Dinterface.url. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    /**
     * Written as b.mp4; the first test compares the downloaded copy only by its length of 8 bytes.
     */
    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p'};

    @Rule
    public TemporaryFolder folders = new TemporaryFolder();

    /**
     * Made fresh in each startServer; splash and crash are the folders it serves from and stores
     * uploads into, and picture keeps the PNG bytes so the downloaded copy can be compared byte
     * for byte.
     */
    private AppServerStandIn server;
    private File splash;
    private File crash;
    private byte[] picture;

    @Before
    public void startServer() throws IOException {
        splash = folders.newFolder("splash");
        crash = folders.newFolder("crash");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 30 by 20 bitmap, so the second start can check that the shown drawable is 30 pixels
        // wide.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        picture = png.toByteArray();
        Files.write(new File(splash, "a.png").toPath(), picture);
        Files.write(new File(splash, "b.mp4").toPath(), VIDEO);
        // The properties file beside b.mp4 carries its jump path, which the third start expects to
        // find as "news" in the script sent to the page.
        Files.write(new File(splash, "b.mp4.properties").toPath(), "jump=/pages/news\n".getBytes(StandardCharsets.UTF_8));
        // The URL below is built from getPort(), so it matches whatever port the server ends up
        // on.
        server = new AppServerStandIn(0, splash, crash);
        System.setProperty("interface.url", "http://127.0.0.1:" + server.getPort() + "/xmjk/");
    }

    @After
    public void stopServer() {
        // Cleared before stopping so the property can't point later tests at a server that is
        // gone.
        System.clearProperty("interface.url");
        server.stop();
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 seconds, then checks once more so a condition that
     * turns true during the last sleep still passes.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            fail("timed out");
        }
    }

    /** Starts MainActivity and lets its splash info request finish. */
    private static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A real-time wait, not a looper idle, so the request to the server has time to complete
        // on its own thread.
        Thread.sleep(500);
        return activity;
    }

    @Test
    public void splashFilesAreFetchedAndShownInTurn() throws Exception {
        MainActivity first = start();
        assertNotNull(((ImageView) first.findViewById(R.id.imageView)).getDrawable());
        AppInfo appInfo = MainActivity.app_info;
        File image = new File(appInfo.externalFilesDir + "/download/splash/a.png");
        File video = new File(appInfo.externalFilesDir + "/download/splash/b.mp4");
        // Lengths must match, not just exist, because a file still being written already exists
        // but is short.
        waitFor(() -> appInfo.getSplashList() != null && image.length() == picture.length && video.length() == VIDEO.length);
        assertArrayEquals(picture, Files.readAllBytes(image.toPath()));

        // The second start shows the downloaded image: visible, and 30 pixels wide like the bitmap
        // from startServer.
        ImageView shown = start().findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(30, shown.getDrawable().getIntrinsicWidth());

        // The third start moves on to b.mp4, so the image view is invisible and the play button
        // carries the jump from b.mp4.properties.
        MainActivity third = start();
        assertEquals(View.INVISIBLE, third.findViewById(R.id.imageView).getVisibility());
        WebView webView = third.findViewById(R.id.webview);
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand to mark the
        // page ready before the click.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        third.findViewById(R.id.vv_play).performClick();
        // Runs the work the click posted, so the script has been evaluated before it is read.
        ShadowLooper.idleMainLooper();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("listenRouterPath") && js.contains("news"));
    }

    @Test
    public void aDownloadCutShortIsReportedAsFailedAndLeavesNoFile() throws Exception {
        start();
        // A one-element array lets the anonymous callback record the type; -1 means onFinish never
        // ran.
        int[] finished = {-1};
        OkHttpDownloadCallback callback = new OkHttpDownloadCallback() {
            @Override
            public void onFinish(int type, int progress, long speed, String path) { finished[0] = type; }
        };
        // Nothing is fetched from this URL, since onResponse is called directly; savePath "splash"
        // places the file under download/splash.
        callback.url = "http://127.0.0.1/splash/cut.png";
        callback.savePath = "splash";
        // 100 of the 1000 bytes arrive, then the connection drops
        BufferedSource body = Okio.buffer(new ForwardingSource(new Buffer().write(new byte[100])) {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                // A plain Buffer would report -1 at its end as a clean end of stream, so it is
                // turned into an IOException, as a reset connection would throw.
                if (read == -1) {
                    throw new IOException("connection reset");
                }
                return read;
            }
        });
        // The body claims 1000 bytes but yields 100 before failing; the call argument is null
        // because onResponse is invoked outside any OkHttp call.
        callback.onResponse(null, new Response.Builder().request(new Request.Builder().url(callback.url).build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(ResponseBody.create(null, 1000, body)).build());
        // 2 is the finish type this test requires for a download that fails.
        assertEquals(2, finished[0]);
        // The partial file must be gone from download/splash, not left truncated.
        assertFalse(new File(MainActivity.app_info.externalFilesDir + "/download/splash/cut.png").exists());
    }

    @Test
    public void crashLogsAreSentOnTheNextStartAndOnlyAcceptedOnesDeleted() throws Exception {
        // c1.log is placed in the app's crash folder before start, so sending it is part of
        // starting up.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("crash");
        File accepted = new File(dir, "c1.log");
        Files.write(accepted.toPath(), "crash one".getBytes(StandardCharsets.UTF_8));
        start();
        // The local log disappears only after the server has stored it, with the same text, in its
        // crash folder.
        waitFor(() -> !accepted.exists());
        assertEquals("crash one", new String(Files.readAllBytes(new File(crash, "c1.log").toPath()), StandardCharsets.UTF_8));

        // a stand-in that can't store the log answers 500, and the log stays
        Files.delete(new File(crash, "c1.log").toPath());
        // The folder must be empty before it can be deleted, so c1.log goes first; an empty file
        // then takes the folder's path.
        Files.delete(crash.toPath());
        Files.write(crash.toPath(), new byte[0]);
        File refused = new File(dir, "c2.log");
        Files.write(refused.toPath(), "refused".getBytes(StandardCharsets.UTF_8));
        start();
        // Checked after start's half-second wait, since here the expected outcome is that nothing
        // gets deleted.
        assertTrue(refused.exists());
    }
}
