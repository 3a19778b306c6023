/*
 * Checks two pure helpers without any camera: how buildPhotoPath joins the save folder, photo name
 * and file name, and how parseFileIndex turns a file name into its index.
 */
package com.bralelor.camera.library.cameramanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bralelor.camera.library.callback.PanoramaPhotoResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Where downloaded camera files go, and how their names give their index. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFileRulesTest {

    @Test
    public void photoPathStaysInsideTheSaveFolder() {
        // Comparing File paths keeps the check independent of the platform's separator.
        assertEquals(new File("/save/20261224_1/IMG_1.jpg").getPath(),
                new File(HZCameraManager.PhotoFileHelper.buildPhotoPath("/save", "20261224_1", "IMG_1.jpg")).getPath());
        // A photo name that climbs out with .. and a blank file name both give null instead of a
        // path.
        assertNull(HZCameraManager.PhotoFileHelper.buildPhotoPath("/save", "../etc", "IMG_1.jpg"));
        assertNull(HZCameraManager.PhotoFileHelper.buildPhotoPath("/save", "20261224_1", " "));
    }

    @Test
    public void fileIndexIsZeroBasedAndMinusOneWhenUnreadable() {
        // IMG_2 is index 1, counting from zero; an empty or non-numeric suffix gives -1.
        assertEquals(1, PanoramaPhotoResource.parseFileIndex("IMG_2"));
        assertEquals(-1, PanoramaPhotoResource.parseFileIndex("IMG_"));
        assertEquals(-1, PanoramaPhotoResource.parseFileIndex("IMG_x"));
    }
}
