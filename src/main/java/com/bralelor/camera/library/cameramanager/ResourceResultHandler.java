/*
 * Writes the file carried by a type 6 response to local storage and reports the outcome to the
 * result callback. A response with no name or of another type, such as the empty one of a dropped
 * connection, fails with 2002. An image goes to a path built from destination, the response's
 * fileName and a name derived from its md5 plus .jpg. Any other resource goes under destination,
 * named by its md5. A null path or a failed write gives 2001.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.callback.BaseHandler;
import com.bralelor.camera.library.callback.PanoramaPhotoResource;
import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.connection.FileResponse;
import com.bralelor.camera.library.connection.Response;
import com.bralelor.camera.library.connection.ResponseParser;
import com.bralelor.camera.library.util.FileTool;

/**
 * Saves the file the camera sends for a request: a photo under destination/fileName/, any other
 * resource straight into destination. onFailed 2001 when it cannot be written, 2002 when the
 * connection drops first.
 */
class ResourceResultHandler extends BaseHandler {
    private final HZCameraManager.PhotoFileHelper.ResourceType type;
    private final String destination;
    private final HZICommandCommonResultCallback callback;

    /**
     * failureCallback hears only of requests that could not be sent; callback hears of every
     * answer.
     */
    ResourceResultHandler(HZICameraCommandResultCallback.IFailureCallback failureCallback,
            HZCameraManager.PhotoFileHelper.ResourceType type, String destination,
            HZICommandCommonResultCallback callback) {
        super(failureCallback);
        this.type = type;
        this.destination = destination;
        this.callback = callback;
    }

    @Override
    public boolean handleResponse(ResponseParser.Result result) {
        Response response = (Response) result;
        HZCameraEvent event = CameraUtils.toCameraEvent(response.getName());
        // The type check comes before the cast to FileResponse below.
        if (response.getName() == null || response.getType() != 6) {
            if (callback != null) {
                callback.onFailed(event, 2002);
            }
            return true;
        }
        FileResponse file = (FileResponse) response;
        String path;
        if (type == HZCameraManager.PhotoFileHelper.ResourceType.kImage) {
            path = HZCameraManager.PhotoFileHelper.buildPhotoPath(destination, file.fileName,
                    PanoramaPhotoResource.photoBaseName(file.md5) + ".jpg");
        } else {
            path = HZCameraManager.PhotoFileHelper.buildPhotoPath(destination, "", file.md5);
        }
        // A null path skips the write and counts as not saved.
        boolean saved = path != null && FileTool.writeBytes(file.fileData, path);
        // EXIF is written only for images, and only after their bytes are on disk.
        if (saved && type == HZCameraManager.PhotoFileHelper.ResourceType.kImage) {
            HZCameraManager.PhotoFileHelper.writeCameraInfoExif(path);
        }
        if (callback != null) {
            if (saved) {
                callback.onSucceed(event);
            } else {
                callback.onFailed(event, 2001);
            }
        }
        return true;
    }
}
