package com.bralelor.camera.library.connection;

import java.net.InetSocketAddress;

/**
 * Provides predefined configuration items including the supported SSID prefixes, the host and port, etc.
 */
public class ServerConfig {
    private static ServerConfig instance;

    public static ServerConfig getInstance() {
        synchronized (ServerConfig.class) {
            if (instance == null) {
                instance = new ServerConfig();
            }
        }
        return instance;
    }

    private ServerConfig() {
    }

    public boolean isSupportedDevice(String ssid) {
        boolean supported = false;

        if(ssid != null){
            String[] prefixes = new String[] { "XHW_", "123KF_" };
            for (String prefix : prefixes) {
                String alt = "\"" + prefix;
                if (ssid.startsWith(prefix) || ssid.startsWith(alt)) {
                    supported = true;
                    break;
                }
            }
        }

        return supported;
    }

    public InetSocketAddress getServerAddress() {
        // The system properties camera.host and camera.port point runs at a stand-in camera.
        return new InetSocketAddress(System.getProperty("camera.host", "192.168.0.100"), Integer.getInteger("camera.port", 7022));
    }

    public String getRtspUrl() {
        return "rtsp://192.168.0.100:8554/livestream/1";
    }
}
