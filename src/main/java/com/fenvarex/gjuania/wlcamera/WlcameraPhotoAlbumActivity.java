/*
 * Album screen that shows every file in the picPath folder in a grid. onCreate builds a list of
 * maps with keys name, pic and has and passes it to WlcameraPhotoAlbumAdapter. The activity keeps
 * the adapter so later results can update one cell. An item click records its position and opens
 * WlcameraPhotoDetailActivity with the photo's name for request 1000. onActivityResult uses that
 * position to update the entry when a result with request code 1000 and
 * result code 1001 arrives.
 */
package com.fenvarex.gjuania.wlcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvarex.gjuania.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WlcameraPhotoAlbumActivity extends BaseActivity {
    public static String TAG = "CONSOLE";
    private GridView listview;
    /**
     * Index of the last tapped cell, which onActivityResult edits; it is 0 if no cell was tapped.
     */
    private int positionValue;
    private List<Map<String, Object>> readyPhotoList;
    private ArrayList<String> photoNameArrayList;// 相机下载的照片
    private String mSSIDStr = "wlcamera";//全景相机的SSID
    private WlcameraPhotoAlbumAdapter myAdapter;
    private static final int COMPLETEDVAL = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
        // Comes before getReadyPhotoList and initPhotoList, because both look up views by id.
        setContentView(R.layout.activity_wlcamera_photo_album);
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
        super.onActivityResult(requestCode, resultCode, data);
        // Extra ih carries an image path and ic a status text. An empty ic leaves the entry
        // untouched, and an empty ih keeps the current picture. If the path no longer exists, null
        // is stored under pic.
        if (requestCode == 1000 && resultCode == 1001) {
            String iv = data.getStringExtra("ih");
            String tv = data.getStringExtra("ic");
            if (!tv.equals("")) {
                Map<String, Object> map = (Map<String, Object>) myAdapter.getItem(positionValue);
                if (!iv.equals("")) {
                    File file = new File(iv);
                    map.put("pic", (file.exists() ? file.getPath() : null));
                }
                map.put("has", tv);
                // The map is the adapter's own entry, so updateItemData finds it by its name
                // reference.
                myAdapter.updateItemData(map);
            }
        }
    }

    /**
     * 拿到已准备的照片的数据源
     */
    private void getReadyPhotoList() {
        TextView mNavTitleTv = findViewById(R.id.tv_nav_title);//获取导航栏文字控件
        mNavTitleTv.setText("相册");
        //获取相册数据
        readyPhotoList = getAlbumFilesList();
    }

    /**
     * 初始化Adapter数据源
     */
    private void initPhotoList() {
        listview = findViewById(R.id.album_list);
        myAdapter =
                new WlcameraPhotoAlbumAdapter(this, readyPhotoList);
        myAdapter.setGridView(listview);
        listview.setAdapter(myAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                positionValue = position;
                String photoName = (String) ((TextView) v.findViewById(R.id.tv1)).getText();
                Log.i(TAG, "相册路径photoName:" + photoName);
                Intent intent = new Intent(WlcameraPhotoAlbumActivity.this, WlcameraPhotoDetailActivity.class);
                intent.putExtra("name", photoName);
                startActivityForResult(intent, 1000);
            }
        });
    }


    /**
     * 获取相册路径下的所有文件
     */
    public List<Map<String, Object>> getAlbumFilesList() {
        // Returns an empty list when the folder cannot be listed. Otherwise it gives one entry per
        // file in listFiles order, with pic as the path string and has set to 已合成.
        String outputFolder = picPath();
        File file = new File(outputFolder);
        File[] files = file.listFiles();
        if (files == null) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> photoList = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            Log.i(TAG, "相册照片名称:" + files[i].getName());
            Log.i(TAG, "相册照片路径:" + files[i].getPath());
            Map<String, Object> map = new HashMap<>();
            map.put("name", files[i].getName());
            map.put("pic", files[i].getPath());
            map.put("has", "已合成");
            photoList.add(map);
        }
        return photoList;
    }

    /**
     * Decodes twice. The bounds-only pass fills in the size fields and returns null, then the real
     * pass uses inSampleSize 10, so a 4000×2000 image comes back at roughly a tenth per side.
     * Returns null for an empty path.
     */
    private Bitmap getSampleBitmapOfLargePicture(String imagePath) {
        //1.不能为空
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        //其作用在于：只解码图片边缘和大小等显示
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        //压缩十倍
        options.inSampleSize = 10;
        //作用：解码一张完整图片
        options.inJustDecodeBounds = false;
        //得到缩放图片
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        return bitmap;
    }
}
