/*
 * Plain stand-in for the panorama camera vendor SDK (com.icatch.panorama, not served); the camera
 * is a device and is not rebuilt. A "camera" is the folder named by the setting
 * icatch.camera.folder: connecting needs a joined network and that folder, and each of its .jpg
 * photos is then "captured" by copying it into the output folder.
 */
package com.icatch.panorama.Application;

import com.icatch.panorama.Listener.PanoramaCallback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class PanoramaSDK {
    private static PanoramaSDK instance;
    private String outputFolder;
    private boolean oneShoot;
    private PanoramaCallback callback;

    public static synchronized PanoramaSDK getInstance() {
        if (instance == null) {
            instance = new PanoramaSDK();
        }
        return instance;
    }

    public PanoramaSDK setOutputFolder(String outputFolder) {
        this.outputFolder = outputFolder;
        return this;
    }

    public PanoramaSDK setOneShoot(boolean oneShoot) {
        this.oneShoot = oneShoot;
        return this;
    }

    public PanoramaSDK setCallback(PanoramaCallback callback) {
        this.callback = callback;
        return this;
    }

    public void connectCamera(String ssid) {
        String cameraFolder = System.getProperty("icatch.camera.folder");
        File[] photos = cameraFolder == null ? null : new File(cameraFolder).listFiles();
        if (ssid == null || ssid.isEmpty() || photos == null) {
            callback.onConnectFailed("连接全景相机失败，请确保已经连接正确的Wi-Fi");
            return;
        }
        callback.onConnectSucceed();
        for (File photo : photos) {
            if (photo.getName().toLowerCase().endsWith(".jpg")) {
                File target = new File(outputFolder, photo.getName());
                try {
                    Files.copy(photo.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    callback.onCapture(target.getPath());
                } catch (IOException e) {
                    callback.onConnectFailed(e.getMessage());
                }
                if (oneShoot) {
                    break;
                }
            }
        }
    }
}
