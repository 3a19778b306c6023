/*
 * Shows the photos stored on the connected camera in a grid and tracks, for each one, a locally
 * cached thumbnail and whether a stitched result already exists on the phone. onCreate reads the
 * SSID and scans the app's thumbnail folder for that SSID before asking HZCameraManager for the
 * camera's name list. When the names arrive, putData builds one map per photo with the keys name,
 * pic and has, and the adapter is built on the UI thread. Tapping a cell opens PhotoDetailActivity
 * with request 1000, and a 1001 result updates the tapped entry in place.
 */
package com.dorrobex.moduleXhwCamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dorrobex.sdk.modulexhwcamera.R;
import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZCameraManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoAlbumActivity extends BaseActivity {
    private ArrayList<String> photoNameArrayList;
    private List readyPhotoNameList;
    private PhotoAlbumAdapter myAdapter;
    public static String TAG = "云";
    private HZCameraManager mCameraManager;
    private GridView listview;
    private static final int COMPLETEDVAL = 1;
    private String mSSIDStr;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCameraManager = HZCameraManager.sharedManager();

        setStatusBar();
        setContentView(R.layout.activity_photo_album);
        getReadyPhotoList();
        initPhotoList();
        setupDefaultBackNavBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Grid position of the last tapped cell, set before PhotoDetailActivity starts, so
     * onActivityResult knows which entry to update.
     */
    private int positionValue;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The extra "ih" is used as a local image path and "ic" as the new status. An empty "ic"
        // leaves the entry unchanged, and an empty "ih" updates only the status. A path to a
        // missing file sets pic to null.
        if (requestCode == 1000 && resultCode == 1001) {
            String imagePath = data.getStringExtra("ih");
            String isHecheng = data.getStringExtra("ic");
            if (!isHecheng.equals("")) {
                Map obj = (Map) myAdapter.getItem(positionValue);
                if (!imagePath.equals("")) {
                    File nfile = new File(imagePath);
                    Uri urifile = null;
                    if (nfile.exists()) {
                        urifile = Uri.fromFile(nfile);

                    }
                    obj.put("pic", urifile);
                }
                obj.put("has", isHecheng);
                myAdapter.updateItemData(obj);
            }
        }

    }

    private void getReadyPhotoList() {
        ((TextView)findViewById(R.id.tv_nav_title)).setText("相册");
        // Must run before getFilesAllName and putData, which both build the folder Pictures/<SSID>
        // under the app's external files directory from mSSIDStr.
        mSSIDStr = findConnectedHotspot();
        readyPhotoNameList = getFilesAllName();

    }


    private void initPhotoList() {
        mCameraManager.requestPhotoResNameList(new HZCameraManager.HZIPhotoNameListCallback() {
            @Override
            public void onSucceed(HZCameraEvent hzCameraEvent) {
                // Request succeed
                System.out.println("相册列表返回成功");
            }

            @Override
            public void onFailed(HZCameraEvent hzCameraEvent, int i) {

            }

            @Override
            public void onPhotoNameListLoaded(final ArrayList<String> photoNameList) {
                System.out.println("相册列表" + photoNameList);

                PhotoAlbumActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The grid's adapter is created only when the name list arrives; until
                        // then myAdapter is null and the grid has no items.
                        listview = (GridView) PhotoAlbumActivity.this.findViewById(R.id.album_list);
                        myAdapter = new PhotoAlbumAdapter(PhotoAlbumActivity.this, PhotoAlbumActivity.this.putData(photoNameList));
                        myAdapter.setGridView(listview);
                        listview.setAdapter(myAdapter);

                        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                positionValue = position;
                                // The photo name is read back from the cell's tv1 text rather than
                                // from the adapter data, so the cell must show the exact name.
                                TextView photoText = (TextView) view.findViewById(R.id.tv1);
                                String photoName = (String) photoText.getText();
                                Intent intent = new Intent(PhotoAlbumActivity.this, PhotoDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("name", photoName);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1000);
                            }
                        });
                    }
                });
            }
        });
    }


    public List<Map<String, Object>> putData(ArrayList<String> photoNameList) {
        File pictureFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);   ///sdcard/Pictures
        String realFilePath = pictureFile.getPath();
        String filePath = getExternalFilesDir("Pictures/" + mSSIDStr).getAbsolutePath();
        Uri urifile;
        List<Map<String, Object>> list = new ArrayList<>();
        int size = photoNameList.size();
        // Walking from the end reverses the camera's order; for example [A, B, C] is shown as C,
        // B, A.
        for(int i=size-1; i>=0; i--) {
            Map<String, Object> map = new HashMap<>();
            String photoName = photoNameList.get(i);
            map.put("name", photoName);
            // A thumbnail is used only if the name appeared in the startup scan and the file
            // <name>_thumbnail.jpg still exists; otherwise pic is null.
            if (readyPhotoNameList.contains(photoName)) {  // if thumbnail file exists
                File nfile = new File(filePath + "/" + photoName + "_thumbnail.jpg");
                if (nfile.exists()) {
                    urifile = Uri.fromFile(nfile);
                } else {
                    urifile = null;
                }
            } else {
                urifile = null;
            }
            map.put("pic", urifile);

            // The stitched image is looked for under a fixed subfolder of the public Pictures
            // folder as <SSID>_<name>.jpg. Whether that file exists is all that decides 已合成 or
            // 未合成.
            File rfile = new File(realFilePath + "/房点全景家/" + mSSIDStr + "_" + photoName + ".jpg");
            String has;
            if (rfile.exists()) {
                has = "已合成";
            } else {
                has = "未合成";
            }
            map.put("has", has);
            list.add(map);
        }
        return list;
    }


    public List<String> getFilesAllName() {
        String filePath = getExternalFilesDir("Pictures/" + mSSIDStr).getAbsolutePath();

        File file = new File(filePath);
        File[] files = file.listFiles();

        // listFiles returns null when the folder is missing, is not a directory or cannot be read,
        // and that null is passed straight back.
        if (files == null) {
            return null;
        }

        List<String> s = new ArrayList<>();
        for(int i =0; i<files.length; i++){
            // Cuts each file name at the first _thumbnail, so IMG7_thumbnail.jpg yields IMG7. A
            // file without that marker keeps its full name, for example IMG7.jpg.
            String photoName = files[i].getName().split("_thumbnail")[0];
            s.add(photoName);
        }

        return s;
    }


    private Bitmap getSampleBitmapOfLargePicture(String largePicPathStr) {
        Bitmap courseBitmap = null;

        if (!TextUtils.isEmpty(largePicPathStr)) {
            BitmapFactory.Options options = new BitmapFactory.Options();    //Bitmap工 厂类，得到图片 的实例
            options.inJustDecodeBounds = true;      //如果设置为true，不获取图片，不分配内存，但会返回图片的高宽度信息。

            //得到原始图片宽度及高度,第一次不分配内存。
            BitmapFactory.decodeFile(largePicPathStr, options);

            //固定按 1/10 采样
            options.inSampleSize = 10;      ////缩放的比例，缩放是很难按准备的比例进行缩放的，其值表明缩放的倍数，SDK中建议其值是2的指数值

            //设置inJustDecodeBounds为false,分配内存，此时，数据为缩放比例后的位图，占用内存就会较少。
            options.inJustDecodeBounds = false;

            //进行一次缩放后，分配内存
            courseBitmap = BitmapFactory.decodeFile(largePicPathStr, options);
        }

        return courseBitmap;
    }

}
