package com.bralelor.camera.library.photoprocessor;

/**
 * Unpacks the downloaded calibration table into the charts of each resolution and of the
 * preview, reporting progress through the processor's poller, then tells the delegate the
 * version that is now set up.
 */
class CalibrationSetupTask implements Runnable {
    final HZPhotoProcessor processor;

    CalibrationSetupTask(HZPhotoProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void run() {
        HZPhotoProcessor.IProcessorDelegate delegate = processor.delegate;
        if (delegate != null) {
            delegate.onProcessorSetupStart(processor.deviceId);
        }
        processor.startProgressWorker();
        int ret = processor.stitcher.generateChart8k2k(processor.calibrationDir,
                processor.resolveCalibrationDir(processor.deviceDir, HZPhotoProcessor.StitchResolution.k8000),
                processor.resolveCalibrationDir(processor.deviceDir, HZPhotoProcessor.StitchResolution.k2000),
                0, HZPhotoProcessor.StitchResolution.k8000.getSize(), HZPhotoProcessor.StitchResolution.k2000.getSize());
        if (ret == 0) {
            ret = processor.stitcher.generateChart2k3k(processor.calibrationDir, processor.previewCaliDir, 1);
        }
        processor.stopProgressWorker();
        if (delegate != null) {
            if (ret == 0) {
                delegate.onProcessorSetupSucceed(processor.deviceId, processor.version);
            } else {
                delegate.onProcessorSetupFailed(processor.deviceId);
            }
        }
    }
}
