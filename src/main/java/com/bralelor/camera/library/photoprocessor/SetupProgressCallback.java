/*
 * Connects ProgressPoller to the processor: each poll reads the native chart progress from the
 * shared stitcher, and each reported value goes to the processor's delegate with its device ID.
 */
package com.bralelor.camera.library.photoprocessor;

import com.bralelor.camera.library.util.ProgressPoller;

class SetupProgressCallback implements ProgressPoller.Callback {

    final HZPhotoProcessor processor;

    SetupProgressCallback(HZPhotoProcessor processor) {
        this.processor = processor;
    }

    @Override
    public int currentProgress() {
        return processor.stitcher != null ? processor.stitcher.getChartProgress() : 0;
    }

    @Override
    public void onProgress(int i) {
        if (processor.delegate != null) {
            processor.delegate.onProcessorSetupProgress(processor.deviceId, i);
        }
    }
}
