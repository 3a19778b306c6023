/*
 * Maps short feature keys sent as JSON from the web layer to Android permission groups and to
 * Chinese display names with reasons. It checks whether each group is fully granted and asks the
 * system only when something is missing. checkPermissions only reports state.
 * checkAndRequestPermissions and requestPermission first test the whole group and skip the prompt
 * when everything is already granted. requestPermission merges several keys into one request and
 * hands it to startRequestPermission, which splits the permissions by rationale state.
 * checkAndRequestPermissions works from any activity (the camera screens use it too); dialog and
 * settings calls cast the stored context to MainActivity, so those need that activity; system
 * results come back under request codes 100 and 123.
 */
package com.fenvarex.gjuania.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvarex.gjuania.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PermissionsUtils {

    /**
     * Application context, used only for the grant checks; mContext is the caller's own context,
     * which dialog and settings calls cast to MainActivity.
     */
    private final Context context;
    private final Context mContext;

    /**
     * Feature key to the Android permissions it covers; a key missing here gives null, and
     * lacksPermissions then throws NullPointerException when it iterates the array.
     */
    private final HashMap<String, String[]> permissions = new HashMap<>();
    /**
     * Feature key to a pair of display name and reason text; requestPermission reads only element
     * 0, the name.
     */
    private final HashMap<String, String[]> permissions_list = new HashMap<>();

    public PermissionsUtils(Context mContext) {
        context = mContext.getApplicationContext();
        this.mContext = mContext;

        /* 权限申请 */
        permissions.put("camera", new String[]{Manifest.permission.CAMERA});
        permissions.put("contacts", new String[]{Manifest.permission.READ_CONTACTS});
        permissions.put("photos", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        permissions.put("location", new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
        permissions.put("phone", new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG});
        permissions.put("phone-state", new String[]{Manifest.permission.READ_PHONE_STATE});
        permissions.put("phone-call", new String[]{Manifest.permission.CALL_PHONE});
        permissions.put("phone-r-log", new String[]{Manifest.permission.READ_CALL_LOG});
        permissions.put("storage", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        permissions.put("install", new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES});
        permissions.put("microphone", new String[]{Manifest.permission.RECORD_AUDIO});
        permissions.put("audio-settings", new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS});

        /* 权限列表 */
        permissions_list.put("phone-state", new String[]{"设备信息", "由于需要识别设备以便追踪和全景相机识别"});
        permissions_list.put("camera", new String[]{"相机、存储", "由于需要摄像，需要开启相机权限\n存储文件，需要开启读写权限\n否则无法正常使用"});
        permissions_list.put("contacts", new String[]{"通讯录", "由于需要方便输入电话号码，需要开启通讯录权限\n否则无法正常使用"});
        permissions_list.put("photos", new String[]{"存储", "由于需要存储文件，需要开启读写权限\n否则无法正常使用"});
        permissions_list.put("location", new String[]{"位置信息", "由于需要获取位置信息，需要开启位置权限\n否则无法正常使用"});
        permissions_list.put("phone", new String[]{"电话权限", "由于需要向客户直接拨打电话，需要开启拨打电话权限\n由于需要统计拨出的电话状态，需要开启通话记录权限\n否则无法正常使用"});
        // Second put for "phone-state"; HashMap replaces the earlier value, so this pair is the
        // one that lookups return.
        permissions_list.put("phone-state", new String[]{"通话状态", "由于需要向客户直接拨打电话，需要开启拨打电话权限\n否则无法正常使用此功能"});
        permissions_list.put("phone-call", new String[]{"电话", "由于需要向客户直接拨打电话，需要开启拨打电话权限\n否则无法正常使用"});
        permissions_list.put("phone-r-log", new String[]{"通话记录", "由于需要统计拨出的电话状态，需要开启通话记录权限\n否则无法正常使用"});
        permissions_list.put("storage", new String[]{"存储", "由于需要存储文件，需要开启读写权限\n否则无法正常使用"});
        permissions_list.put("install", new String[]{"安装应用", "由于需要更新APP，\n否则无法正常安装最新的APP"});
        permissions_list.put("microphone", new String[]{"麦克风", "由于需要网络通话，\n否则无法正常拨打电话"});
        permissions_list.put("audio-settings", new String[]{"扬声器", "由于需要网络通话，\n否则无法正常拨打电话"});
    }

    /**
     * Takes a JSON string such as {"list":["camera","phone"]} and returns a JSON array with one
     * "{granted:...}" entry per key, in list order, where true means every permission of that key
     * is granted.
     */
    public String checkPermissions(Object arg) {
        JSONObject jo = JSONObject.parseObject((String) arg);
        JSONArray ja = jo.getJSONArray("list");
        ArrayList<String> permission_result = new ArrayList<>();
        for (Object item : ja) {
            // The inner text has an unquoted key, and serializing the list wraps each entry as a
            // JSON string, so the caller gets strings such as "{granted:true}" rather than nested
            // objects.
            String result = "{granted:" + lacksPermissions(permissions.get(item.toString())) + "}";
            Log.i("【权限申请】APP端权限判断", result);
            permission_result.add(result);
        }
        return JSONObject.toJSONString(permission_result, false);
    }

    /**
     * Requests one key's permissions under code 100, only when at least one of them is not yet
     * granted.
     */
    public void checkAndRequestPermissions(String item) {
        String[] permissionName = permissions.get(item);
        if (!lacksPermissions(permissionName)) {
            ActivityCompat.requestPermissions((Activity) mContext, permissionName, 100);
        }
    }

    /**
     * Returns true when every listed permission is granted, and false as soon as one is not; the
     * loop stops at the first one that is not granted. An empty array returns true, which makes
     * the callers skip their request.
     */
    public boolean lacksPermissions(String... permissions) {
        boolean flag = true;
        for (String permission : permissions) {
            if (flag) {
                flag = lacksPermission(permission);
            } else {
                break;
            }
        }
        return flag;
    }

    private boolean lacksPermission(String permission) {
        // Returns true when the permission is granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Combines several keys into one request. For {"list":["camera","contacts"]} the permissions
     * become CAMERA and READ_CONTACTS, and the joined name becomes "相机、存储和通讯录".
     */
    public void requestPermission(Object arg) {
        JSONObject jo = JSONObject.parseObject((String) arg);
        JSONArray ja = jo.getJSONArray("list");
        ArrayList<String> permission_array = new ArrayList<>();
        String permission_name = "";
        for (Object item : ja) {
            String[] nameArray = permissions_list.get(item.toString());
            // "和" goes before every name except the first, because permission_array is empty only
            // while the first key is processed; a key with no permissions_list entry throws
            // NullPointerException here.
            permission_name = (permission_name + (permission_array.size() > 0 ? "和" : "") + nameArray[0]);
            // Overlapping keys such as photos and storage put the same permission into the array
            // twice; it is passed on as built.
            permission_array.addAll(Arrays.asList(permissions.get(item.toString())));
        }
        String[] permission_item = permission_array.toArray(new String[0]);
        // Nothing is requested when all the combined permissions are already granted.
        if (!lacksPermissions(permission_item)) {
            startRequestPermission(permission_item, permission_name);
        }
    }

    private void startRequestPermission(String[] permissionName, final String permissionNames) {
        final MainActivity activity = (MainActivity) mContext;

        List<String> notices = new ArrayList<>();
        List<String> noNotices = new ArrayList<>();

        // Starts true and turns false if any permission in the array has an app_info state other
        // than 100; it gates only the second request.
        boolean isRequest = true;
        for (String value : permissionName) {
            // True when the user has denied this permission before without blocking further
            // prompts; false covers, for example, a permission that was never asked for or is
            // blocked.
            boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(activity, value);
            if (flag) {
                notices.add(value);
            } else {
                noNotices.add(value);
            }
            if (MainActivity.app_info.getPermissionState(value) != 100) {
                isRequest = false;
            }
        }

        String[] permissions = notices.toArray(new String[notices.size()]);
        String[] permissionsNo = noNotices.toArray(new String[noNotices.size()]);

        // Permissions with a pending rationale are requested unconditionally. The second group,
        // when allowed, goes in the same request, since a second request while one is pending is
        // dropped. Both calls use code 100.
        if (permissions.length > 0) {
            if (isRequest) {
                notices.addAll(noNotices);
                permissions = notices.toArray(new String[notices.size()]);
            }
            ActivityCompat.requestPermissions(activity, permissions, 100); // 执行权限申请
        } else if (permissionsNo.length > 0) {
            if (isRequest) {
                ActivityCompat.requestPermissions(activity, permissionsNo, 100);
            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled by back or an outside touch and names
     * permissionNames twice; 去开启 opens the app's system settings page and 取消 only closes the
     * dialog.
     */
    public void showDialogTipUserGoToAppSettting(String permissionNames) {
        new AlertDialog.Builder(mContext)
                .setTitle("权限使用申请")
                .setMessage("请在-应用信息-房点管家-权限，查看并确认“" + permissionNames + "”权限已经开启，若被禁止，请手动开启“" + permissionNames + "”权限")
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goToAppSetting();
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false)
                .show();
    }

    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds package:<this app's package name>, the data form
        // ACTION_APPLICATION_DETAILS_SETTINGS needs to open this app's details page; the activity
        // receives the return under request code 123.
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        ((MainActivity) mContext).startActivityForResult(intent, 123); // 打开设置处理权限
    }
}
