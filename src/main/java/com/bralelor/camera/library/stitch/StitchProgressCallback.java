package com.bralelor.camera.library.stitch;

/**
 * Told the stitch progress in percent while a picture is stitched.
 */
public interface StitchProgressCallback {
    void onProgress(int progress);
}
