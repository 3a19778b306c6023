package com.bralelor.camera.library.photoprocessor;

/**
 * Corrects one preview frame on the processor's task thread and hands back the corrected image
 * with the preview size; the frame then no longer counts against the processor's limit of three.
 */
class CalibratePreviewTask implements Runnable {
    final HZPhotoProcessor processor;
    final byte[] data;
    final HZPhotoProcessor.IProcessorCalibrationResult resultCallback;

    CalibratePreviewTask(HZPhotoProcessor processor, byte[] data,
                         HZPhotoProcessor.IProcessorCalibrationResult resultCallback) {
        this.processor = processor;
        this.data = data;
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        byte[] corrected = processor.stitcher.correctPreview(data);
        processor.calibrationRetries -= 1;
        if (resultCallback != null && processor.previewSize != null) {
            resultCallback.onPreviewCalibrated(corrected, processor.previewSize.width, processor.previewSize.height);
        }
    }
}
