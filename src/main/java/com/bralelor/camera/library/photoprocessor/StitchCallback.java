package com.bralelor.camera.library.photoprocessor;

import com.bralelor.camera.library.stitch.StitchProgressCallback;

/**
 * Passes the native stitch progress on to the stitch task's result callback.
 */
class StitchCallback implements StitchProgressCallback {
    final HZPhotoProcessor.StitchTask task;

    StitchCallback(HZPhotoProcessor.StitchTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(int progress) {
        if (task.resultCallback != null) {
            task.resultCallback.onStitchProgress(progress);
        }
    }
}
