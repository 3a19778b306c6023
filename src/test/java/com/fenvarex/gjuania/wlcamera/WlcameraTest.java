/*
 * Tests the wlcamera screens reached from MainActivity, with camera photos taken from the folder
 * named by the icatch.camera.folder system property. openSection reports a Wi-Fi connection before
 * MainActivity is built. Each test clicks MainActivity's buttons, then uses nextStarted to check
 * which activity was launched and builds that activity from the captured intent. This way the
 * album, detail and help screens start with the intents the app itself made.
 */
package com.fenvarex.gjuania.wlcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvarex.gjuania.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

/** The wlcamera section over the vendor SDK stand-in, whose camera is a folder of photos. */
@RunWith(RobolectricTestRunner.class)
public class WlcameraTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity main;

    @Before
    public void openSection() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Set before the activity is built, so the connection info is already in place whenever
        // MainActivity reads it.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("WL_standin".getBytes()).build());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Fails if a different class was started; getNextStartedActivity removes the intent it
     * returns, so successive calls walk the started intents in order.
     */
    private static Intent nextStarted(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void connectingBringsTheCameraPhotosIntoTheAlbumAndOneOpens() throws Exception {
        File camera = folder.newFolder("camera");
        // Two 8 by 4 JPEGs are written with ImageIO, which works here because Robolectric tests
        // run on the desktop JVM.
        for (String name : new String[] {"p1.jpg", "p2.jpg"}) {
            ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", new File(camera, name));
        }
        // Not cleared by this test; noCameraOpensConnectionHelp clears it itself, so test order
        // does not matter.
        System.setProperty("icatch.camera.folder", camera.getPath());
        main.findViewById(R.id.btn_connect_camera).performClick();
        main.findViewById(R.id.btn_photo).performClick();

        WlcameraPhotoAlbumActivity album = Robolectric.buildActivity(WlcameraPhotoAlbumActivity.class,
                nextStarted(main, WlcameraPhotoAlbumActivity.class)).setup().get();
        GridView grid = album.findViewById(R.id.album_list);
        // Both photos appear, giving an album of 2 items.
        assertEquals(2, grid.getAdapter().getCount());
        // Item 1 is the second photo; its tv1 text is what the detail screen must receive as name.
        View item = grid.getAdapter().getView(1, null, grid);
        String name = ((TextView) item.findViewById(R.id.tv1)).getText().toString();
        grid.performItemClick(item, 1, 1);

        Intent detail = nextStarted(album, WlcameraPhotoDetailActivity.class);
        assertEquals(name, detail.getStringExtra("name"));
        // The detail screen stays open with the album's intent.
        assertFalse(Robolectric.buildActivity(WlcameraPhotoDetailActivity.class, detail).setup().get().isFinishing());

        File picture = new File(camera, "p1.jpg");
        // The result uses request code 1001 with extras ih and ic, and the album then stores the
        // ih path under pic for item 1.
        shadowOf(album).receiveResult(detail, 1001, new Intent().putExtra("ih", picture.getPath()).putExtra("ic", "已合成"));
        assertEquals(picture.getPath(), ((Map<?, ?>) grid.getAdapter().getItem(1)).get("pic"));
        // Binding the updated item again must not throw.
        grid.getAdapter().getView(1, null, grid);
    }

    @Test
    public void theAlbumOpensEmptyBeforeItsFolderExists() {
        // Files are deleted first because File.delete fails on a non-empty folder; the assertTrue
        // confirms that the folder itself is gone.
        File pictures = new File(main.picPath());
        for (File file : pictures.listFiles()) {
            file.delete();
        }
        assertTrue(pictures.delete());
        main.findViewById(R.id.btn_photo).performClick();
        WlcameraPhotoAlbumActivity album = Robolectric.buildActivity(WlcameraPhotoAlbumActivity.class,
                nextStarted(main, WlcameraPhotoAlbumActivity.class)).setup().get();
        // The album still opens, with no items.
        assertEquals(0, ((GridView) album.findViewById(R.id.album_list)).getAdapter().getCount());
    }

    @Test
    public void noCameraOpensConnectionHelp() {
        // With no camera folder set, connecting opens the help screen instead.
        System.clearProperty("icatch.camera.folder");
        main.findViewById(R.id.btn_connect_camera).performClick();
        Intent help = nextStarted(main, WlcameraConnectionHelpActivity.class);
        assertFalse(Robolectric.buildActivity(WlcameraConnectionHelpActivity.class, help).setup().get().isFinishing());
    }
}
