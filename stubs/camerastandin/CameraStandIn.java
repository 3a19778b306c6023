/*
 * Camera stand-in: the panorama camera is a device, so this small server on this machine answers
 * the camera library's protocol in its place. Frames are HEADER, a type byte, a payload and FOOTER;
 * type 5 carries JSON commands and answers, type 6 files, type 7 keep-alive (sent every second).
 * A photo is a folder in the storage folder holding IMG_1.jpg to IMG_4.jpg; taking a photo waits
 * the asked delay seconds, then copies the sample folder's first four .jpg files into a new one.
 *
 * Start: mvn -q exec:java -Dexec.mainClass=camerastandin.CameraStandIn -Dexec.args="7022 samples storage"
 */
package camerastandin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraStandIn {
    static final byte[] HEADER = {0x02, 0x02, 0x02, 0x02};
    static final byte[] FOOTER = {0x0f, 0x0f, 0x0f, 0x0f, 0x07, 0x07};
    static final int START = 1028;
    static final int END = 1029;

    private final File samples;
    private final File storage;
    private final ServerSocket server;
    private volatile Socket client;
    private int takePhotoMode;
    private int photoCount;

    public CameraStandIn(int port, File samples, File storage) throws IOException {
        this.samples = samples;
        this.storage = storage;
        storage.mkdirs();
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "camera-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Drops the client's connection, as a camera that is switched off. */
    public void disconnectClient() throws IOException {
        Socket socket = client;
        if (socket != null) {
            socket.close();
        }
    }

    public void stop() throws IOException {
        server.close();
        disconnectClient();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Socket previous = client;
                client = socket;
                if (previous != null) {
                    previous.close();
                }
                Thread keepAlive = new Thread(() -> keepAlive(socket), "camera-keep-alive");
                keepAlive.setDaemon(true);
                keepAlive.start();
                Thread reader = new Thread(() -> serve(socket), "camera-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void keepAlive(Socket socket) {
        try {
            while (!socket.isClosed()) {
                send(socket, 7, new byte[]{0x03, 0x01});
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException e) {
            // The client is gone.
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                pending.write(buffer, 0, read);
                byte[] data = pending.toByteArray();
                int used = handleFrames(socket, data);
                pending.reset();
                pending.write(data, used, data.length - used);
            }
        } catch (IOException e) {
            // The client is gone.
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
    }

    /** Handles every whole frame in data and returns the number of bytes used. */
    private int handleFrames(Socket socket, byte[] data) throws IOException {
        int used = 0;
        while (true) {
            int start = indexOf(data, HEADER, used);
            if (start < 0 || start + HEADER.length >= data.length) {
                return used;
            }
            int type = data[start + HEADER.length];
            int body = start + HEADER.length + 1;
            int end;
            if (type == 6) {
                // An upload: 1024 bytes of info, then as many bytes as its length field says.
                if (data.length < body + 1024) {
                    return used;
                }
                long length = Long.parseLong(text(data, body + 512, 128));
                end = (int) (body + 1024 + length);
                if (data.length < end + FOOTER.length) {
                    return used;
                }
                JSONObject answer = new JSONObject();
                answer.put("cmd", text(data, body, 128));
                answer.put("requestId", text(data, body + 128, 128));
                answer.put("status", 0);
                sendJson(socket, answer);
            } else {
                end = indexOf(data, FOOTER, body);
                if (end < 0) {
                    return used;
                }
                if (type == 5) {
                    answer(socket, JSONObject.parseObject(new String(data, body, end - body, StandardCharsets.UTF_8)));
                }
            }
            used = end + FOOTER.length;
        }
    }

    private void answer(Socket socket, JSONObject request) throws IOException {
        String cmd = request.getString("cmd");
        String requestId = request.getString("requestId");
        JSONObject answer = new JSONObject();
        answer.put("cmd", cmd);
        answer.put("requestId", requestId);
        answer.put("status", 0);
        switch (cmd) {
            case "takePhoto":
                takePhoto(socket, requestId, request.getIntValue("delayTime"));
                return;
            case "setSteeringPosition":
                sendJson(socket, notification(cmd, requestId, "tagSteering", START));
                sendJson(socket, notification(cmd, requestId, "tagSteering", END));
                return;
            case "getOnePicture":
                sendPicture(socket, requestId, request.getString("photoName"), request.getString("fileName"));
                return;
            case "getCalibrationTable":
                sendFile(socket, cmd, requestId, "", "calibration_" + request.getString("uid") + ".bin",
                        ("calibration table " + request.getString("uid")).getBytes(StandardCharsets.UTF_8));
                return;
            case "getFileNameList":
                answer.put("fileName", new JSONArray(new ArrayList<Object>(photoNames())));
                break;
            case "deletePartFile":
                JSONArray names = request.getJSONArray("fileName");
                for (int i = 0; names != null && i < names.size(); i++) {
                    deletePhoto(names.getString(i));
                }
                break;
            case "deleteAllFile":
                for (String name : photoNames()) {
                    deletePhoto(name);
                }
                break;
            case "getFirmwareInfo":
                answer.put("FirmwareVersion", "1.0.0");
                answer.put("hardwareVersion", "1.0");
                answer.put("SNnum", "STANDIN0001");
                answer.put("manufacturer", "Stand-in");
                answer.put("deviceModel", "Stand-in camera");
                JSONObject calibration = new JSONObject();
                calibration.put("House", "cali_standin_1");
                answer.put("calibration", new JSONArray(Arrays.<Object>asList(calibration)));
                break;
            case "sendInfoCmd":
                long totalMb = storage.getTotalSpace() / (1024 * 1024);
                long freeMb = storage.getUsableSpace() / (1024 * 1024);
                answer.put("StateOfCharge", 100);
                answer.put("ChargingStatus", 0);
                answer.put("memoryfullspace", totalMb);
                answer.put("memoryfreespace", freeMb);
                answer.put("StateOfmemory", totalMb == 0 ? 0 : (int) (freeMb * 100 / totalMb));
                break;
            case "setTakePhotoMode":
                takePhotoMode = request.getIntValue("mode");
                break;
            case "getTakePhotoModes":
                answer.put("supportModes", new JSONArray(Arrays.<Object>asList(0, 1)));
                answer.put("mode", takePhotoMode);
                break;
            default:
                // setSysTime and anything else is acknowledged.
                break;
        }
        sendJson(socket, answer);
    }

    private void takePhoto(Socket socket, String requestId, int delaySeconds) throws IOException {
        sendJson(socket, notification("takePhoto", requestId, "tagPhoto", START));
        try {
            // The camera counts down the asked delay before its first shot.
            Thread.sleep(delaySeconds * 1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        String photoName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + "_" + (++photoCount);
        File photo = new File(storage, photoName);
        photo.mkdirs();
        List<File> sources = jpgs(samples);
        for (int i = 1; i <= 4; i++) {
            sendJson(socket, notification("setSteeringInfo", requestId, "turnPosition", i));
            boolean saved = false;
            if (i <= sources.size()) {
                Files.copy(sources.get(i - 1).toPath(), new File(photo, "IMG_" + i + ".jpg").toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                saved = true;
            }
            JSONObject status = notification("setPictureStatus", requestId, "pictureStatus", saved ? 1 : 0);
            status.put("pictureAddress", photoName);
            status.put("pictureName", "IMG_" + i);
            sendJson(socket, status);
        }
        sendJson(socket, notification("takePhoto", requestId, "tagPhoto", END));
    }

    private void sendPicture(Socket socket, String requestId, String photoName, String fileName) throws IOException {
        File file = new File(new File(storage, photoName), fileName + ".jpg");
        if (photoName == null || !file.getCanonicalPath().startsWith(storage.getCanonicalPath() + File.separator)
                || !file.isFile()) {
            JSONObject answer = notification("getOnePicture", requestId, "status", 1);
            sendJson(socket, answer);
            return;
        }
        sendFile(socket, "getOnePicture", requestId, photoName, fileName + ".jpg", Files.readAllBytes(file.toPath()));
    }

    private void sendFile(Socket socket, String name, String requestId, String fileName, String pictureName,
            byte[] content) throws IOException {
        byte[] payload = new byte[0x400 + content.length];
        put(payload, 0, name);
        put(payload, 0x80, requestId);
        put(payload, 0x100, fileName);
        put(payload, 0x180, pictureName);
        System.arraycopy(content, 0, payload, 0x400, content.length);
        send(socket, 6, payload);
    }

    private List<String> photoNames() {
        List<String> names = new ArrayList<>();
        File[] files = storage.listFiles(File::isDirectory);
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
        names.sort(null);
        return names;
    }

    private void deletePhoto(String name) throws IOException {
        File photo = new File(storage, name);
        if (photo.getCanonicalPath().startsWith(storage.getCanonicalPath() + File.separator)) {
            File[] files = photo.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
            photo.delete();
        }
    }

    private static List<File> jpgs(File folder) {
        List<File> result = new ArrayList<>();
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase(Locale.US).endsWith(".jpg"));
        if (files != null) {
            result.addAll(Arrays.asList(files));
        }
        result.sort(null);
        return result;
    }

    private static JSONObject notification(String cmd, String requestId, String key, int value) {
        JSONObject json = new JSONObject();
        json.put("cmd", cmd);
        json.put("requestId", requestId);
        json.put(key, value);
        return json;
    }

    private void sendJson(Socket socket, JSONObject json) throws IOException {
        send(socket, 5, json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(Socket socket, int type, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(HEADER);
        frame.write(type);
        frame.write(payload);
        frame.write(FOOTER);
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    private static void put(byte[] target, int offset, String value) {
        byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, target, offset, Math.min(bytes.length, 0x80));
    }

    private static String text(byte[] data, int offset, int length) {
        int end = offset;
        while (end < offset + length && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.UTF_8).trim();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    public static void main(String[] args) throws Exception {
        CameraStandIn camera = new CameraStandIn(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("Camera stand-in on 127.0.0.1:" + camera.getPort());
        Thread.currentThread().join();
    }
}
