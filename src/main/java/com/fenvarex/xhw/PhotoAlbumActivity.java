/*
 * Shows the photos held on the connected camera as a grid, marking for each one whether a local
 * thumbnail and a composed copy exist. onCreate first reads the connected hotspot name and the
 * thumbnail names saved under the app's Pictures/<hotspot> folder. It then asks the camera manager
 * for its photo name list. When that list arrives it is put in ascending order, turned into row
 * maps by putData and bound to the grid on the UI thread. Tapping a row opens PhotoDetailActivity
 * for that name and remembers the position, so onActivityResult can update the same row
 * afterwards.
 */
package com.fenvarex.xhw;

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

import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZCameraManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* 相册管理
 */
public class PhotoAlbumActivity extends BaseActivity {
    public static String TAG = "\u4e91";
    private static final int COMPLETEDVAL = 1;
    private List readyPhotoNameList;
    private ArrayList<String> photoNameArrayList;
    private HZCameraManager mCameraManager = HZCameraManager.sharedManager();
    private PhotoAlbumAdapter myAdapter;
    private GridView listview;
    /**
     * Grid position of the last tapped row; onActivityResult uses it to find the row map to
     * change.
     */
    private int positionValue;
    /**
     * Name of the connected hotspot, used as a folder segment for thumbnails and as the prefix of
     * composed image names; set in getReadyPhotoList before either is built.
     */
    private String mSSIDStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
        setContentView(R.layout.activity_photo_album);
        // getReadyPhotoList must run before initPhotoList, because putData, reached from the
        // camera callback, reads mSSIDStr and readyPhotoNameList.
        getReadyPhotoList();
        initPhotoList();
        setupDefaultBackNavBar();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从 PhotoDetailActivity 返回
        if (requestCode == 1000 && resultCode == 1001) {

            String ih = data.getStringExtra("ih");
            String ic = data.getStringExtra("ic");
            // An empty "ic" value means there is no status to apply, so the row is left as it is.
            if (ic.equals("")) {
                return;
            }
            // getItem returns the adapter's own list element, so the puts below change that row in
            // place before updateItemData redraws it.
            Map map = (Map) myAdapter.getItem(positionValue);
            if (!ih.equals("")) {
                File ihFile = new File(ih);
                // A path whose file does not exist stores a null picture instead of a URI to a
                // missing file.
                Uri uri = ihFile.exists() ? Uri.fromFile(ihFile) : null;
                map.put("pic", uri);
            }
            map.put("has", ic);
            myAdapter.updateItemData(map);
        }
    }

    /* 获取已合成图片列表
     */
    private void getReadyPhotoList() {
        TextView textView = findViewById(R.id.tv_nav_title);
        textView.setText("相册");
        mSSIDStr = findConnectedHotspot();
        readyPhotoNameList = getFilesAllName();
    }

    /* 相册图片
     */
    private void initPhotoList() {
        mCameraManager.requestPhotoResNameList(new HZCameraManager.HZIPhotoNameListCallback() {
            @Override
            public void onSucceed(HZCameraEvent resEvt) {
                System.out.println("相册列表返回成功");
            }

            @Override
            public void onFailed(HZCameraEvent resEvt, int errNo) {}

            @Override
            public void onPhotoNameListLoaded(ArrayList<String> photoNameList) {
                // 列表按降序返回时翻转为升序
                System.out.println("CONSOLE" + photoNameList);
                // Order is judged from the first two names only; each must split on underscores
                // into at least three parts, and the second and third are parsed as integers, so a
                // non-numeric part throws NumberFormatException.
                if (photoNameList.size() > 1) {
                    String prePicName = photoNameList.get(0);
                    String lastPicName = photoNameList.get(1);
                    String[] strSplit = prePicName.split("_");
                    String[] strSplit1 = lastPicName.split("_");
                    if (strSplit.length > 2 && strSplit1.length > 2) {
                        int pre_file_num = Integer.parseInt(strSplit[1]);
                        int pre_file_Id = Integer.parseInt(strSplit[2]);
                        int last_file_num = Integer.parseInt(strSplit1[1]);
                        int last_file_Id = Integer.parseInt(strSplit1[2]);

                        System.out.println("CONSOLE/" + pre_file_num);
                        System.out.println("CONSOLE/" + pre_file_Id);
                        System.out.println("CONSOLE/" + last_file_num);
                        System.out.println("CONSOLE/" + last_file_Id);

                        // Example: for names a_12_3 then a_12_1 the numbers are equal and the
                        // first id is higher, so the list counts as descending and is reversed.
                        if (pre_file_num > last_file_num || (pre_file_num == last_file_num && pre_file_Id > last_file_Id)) {
                            int nLen = photoNameList.size();

                            // Swaps pairs from both ends toward the middle; integer division
                            // already makes size/2 whole, so for 5 names indices 0 and 1 swap with
                            // 4 and 3 and index 2 stays.
                            for (int i = 0; i < Math.floor((double) (photoNameList.size() / 2)); i += 1) {
                                String temp = photoNameList.get(i);
                                photoNameList.set(i, photoNameList.get(nLen - i - 1));
                                photoNameList.set(nLen - i - 1, temp);
                            }
                        }
                    }
                }
                System.out.println("CONSOLE" + photoNameList);

                // Views are only touched on the UI thread; the adapter is first created here, so
                // myAdapter stays null until the name list has arrived.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listview = findViewById(R.id.album_list);
                        myAdapter = new PhotoAlbumAdapter(PhotoAlbumActivity.this, putData(photoNameList));
                        myAdapter.setGridView(listview);
                        listview.setAdapter(myAdapter);
                        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                positionValue = position;
                                TextView t1 = view.findViewById(R.id.tv1);
                                // The photo name is read back from the row's text view, which
                                // getView fills from the row's "name" entry.
                                String name = (String) t1.getText();
                                Intent intent = new Intent(PhotoAlbumActivity.this, PhotoDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("name", name);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1000);
                            }
                        });
                    }
                });
            }
        });
    }

    /* 获取相册图片数据
     */
    public List<Map<String, Object>> putData(ArrayList<String> photoNameList) {
        // Composed images are looked up in the public Pictures directory, thumbnails in the
        // app-specific Pictures/<hotspot> folder.
        String fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        File outputDir =  getExternalFilesDir("Pictures/" + mSSIDStr);
        String localFileDir = outputDir.getAbsolutePath();

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Walks the list backwards, so the ascending camera list appears newest first in the grid.
        for (int i = photoNameList.size() - 1; i >= 0; i--) {
            Map<String, Object> map = new HashMap<String, Object>();
            String picName = photoNameList.get(i);
            Uri uri = null;
            map.put("name", picName);
            // 先判断是否有本地 缩略图 文件
            if (readyPhotoNameList.contains(picName)) {
                File pictureFile = new File(localFileDir + "/" + picName + "_thumbnail.jpg");
                // 再判断本地缩略图文件是否存在
                if (pictureFile.exists()) {
                    uri = Uri.fromFile(pictureFile);
                }
            }
            map.put("pic", uri);
            // 再判断图片是否在公有目录 房点全景家 有就展示已合成
            File picture = new File(fileDir + "/" + "房点全景家" + "/" + mSSIDStr + "_" + picName + ".jpg");
            String isHcStr = picture.exists() ? "已合成" : "未合成";
            map.put("has", isHcStr);
            list.add(map);
        }
        return list;
    }

    /**
     * 获取手机中已经从相机端拷贝下载的缩略图列表
     */
    public List<String> getFilesAllName() {
        File outputDir =  getExternalFilesDir("Pictures/" + mSSIDStr);
        String localFileDir = outputDir.getAbsolutePath();
        File file = new File(localFileDir);
        File[] files = file.listFiles();
        // listFiles returns null when the folder cannot be listed, and that null is passed on
        // instead of a list.
        if (files == null) {
            return null;
        }
        List<String> imgNameList = new ArrayList<String>();
        for (int i = 0; i < files.length; i++) {
            // Keeps the text before the first "_thumbnail", so P_thumbnail.jpg gives P, matching
            // the names putData checks; a file without that marker keeps its full name.
            imgNameList.add(files[i].getName().split("_thumbnail")[0]);
        }
        return imgNameList;
    }

    /**
     * Returns null for a null or empty path; otherwise decodes the file with inSampleSize 10 to
     * get a smaller bitmap.
     */
    private Bitmap getSampleBitmapOfLargePicture(String originalThumbImagePath) {
        if (TextUtils.isEmpty(originalThumbImagePath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originalThumbImagePath);
        options.inSampleSize = 10;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(originalThumbImagePath, options);
    }
}
