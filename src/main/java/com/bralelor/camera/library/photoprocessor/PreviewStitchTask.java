/*
 * Stitches one preview frame into a thumbnail on the processor's task runner and reports it to the
 * given callback. On first use it prepares the native preview stitcher from the preview
 * calibration folder and caches the four output widths on the processor. Level 0 first switches
 * the output background to black. A failed preparation reports 3002 and is tried again by the next
 * task.
 */
package com.bralelor.camera.library.photoprocessor;

import android.util.Log;

class PreviewStitchTask implements Runnable {
    final HZPhotoProcessor processor;
    final int resolutionIndex;
    final HZPhotoProcessor.IProcessorStitchPreviewPhotoResult resultCallback;
    final byte[] data;

    PreviewStitchTask(HZPhotoProcessor processor,
                      int resolutionIndex,
                      HZPhotoProcessor.IProcessorStitchPreviewPhotoResult resultCallback, byte[] data) {
        this.processor = processor;
        this.resolutionIndex = resolutionIndex;
        this.resultCallback = resultCallback;
        this.data = data;
    }

    @Override
    public void run() {

        if (resolutionIndex == 0) {
            processor.stitcher.setPreviewBlackColor();
        }

        boolean prepareSuccess = true;
        do {
            if (!processor.stitcherReady) {
                processor.stitcherReady = (processor.stitcher.initStitchPreview(processor.previewCaliDir) == 0);
                processor.lenthOfWidth = processor.stitcher.getPreviewStitchWidths();
            }

            if (!processor.stitcherReady) {
                prepareSuccess = false;
                break;
            }
        } while (false);

        if (prepareSuccess) {
            byte[] data = processor.stitcher.stitchPreview(this.data, resolutionIndex);
            // The reported width is the cached one for this level, so the level must be 0 to 3.
            resultCallback.onPreviewPhotoStitched(data, resolutionIndex, processor.lenthOfWidth[resolutionIndex]);
        } else {
            Log.e("HZPhotoProcessor", "Prepare preview stitch failed.");
            resultCallback.onStitchPreviewPhotoFailed(3002);
        }
    }
}
