package com.fenvarex.gjuania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.fenvarex.gjuania.activity.MainActivity;
import com.fenvarex.gjuania.system.UploadCrashFile;
import com.fenvarex.gjuania.utils.AppInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Splash info and crash upload against a small HTTP server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private static final byte[] SPLASH_IMAGE = {1, 2, 3, 4, 5};

    private HttpServer server;
    private final StringBuffer uploads = new StringBuffer();
    private MainActivity activity;
    private AppInfo appInfo;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/xmjk/Login/get_splash_info", exchange -> reply(exchange, 200, ("[{\"splash_id\":7,\"splash_type\":1,"
                + "\"splash_duration\":3,\"splash_jump\":\"\",\"splash_url\":\"" + base + "/files/a.jpg\"}]").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/files/a.jpg", exchange -> reply(exchange, 200, SPLASH_IMAGE));
        server.createContext("/xmjk/Login/upload_crash", exchange -> {
            uploads.append(read(exchange.getRequestBody()));
            reply(exchange, uploads.indexOf("refused") >= 0 ? 500 : 200, new byte[0]);
        });
        server.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        appInfo = MainActivity.app_info;
        appInfo.mInterfaceUrl = base + "/xmjk/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8.name());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            fail("timed out");
        }
    }

    @Test
    public void splashInfoIsFetchedDownloadedAndTakenInTurn() throws Exception {
        File image = new File(appInfo.externalFilesDir + "/download/splash/a.jpg");
        appInfo.updateSplashInfo();
        waitFor(() -> appInfo.getSplashList() != null && image.length() == SPLASH_IMAGE.length);
        assertArrayEquals(SPLASH_IMAGE, Files.readAllBytes(image.toPath()));

        JSONObject shown = appInfo.getSplashInfo(true);
        assertEquals(7, shown.getIntValue("splash_id"));
        assertEquals(image.getAbsolutePath(), shown.getString("path"));
        assertEquals(1, appInfo.getSplashList().getJSONObject(0).getIntValue("sort"));
    }

    @Test
    public void crashLogsAreUploadedAndOnlyAcceptedOnesDeleted() throws Exception {
        File dir = activity.getExternalFilesDir("crash");
        File accepted = new File(dir, "c1.log");
        Files.write(accepted.toPath(), "crash one".getBytes(StandardCharsets.UTF_8));
        new UploadCrashFile(activity).checkCrashFileAndUpload();
        waitFor(() -> !accepted.exists());
        assertTrue(uploads.toString(), uploads.indexOf("crash one") >= 0);

        File refused = new File(dir, "c2.log");
        Files.write(refused.toPath(), "refused".getBytes(StandardCharsets.UTF_8));
        new UploadCrashFile(activity).checkCrashFileAndUpload();
        waitFor(() -> uploads.indexOf("refused") >= 0);
        Thread.sleep(300);
        assertTrue(refused.exists());
    }
}
