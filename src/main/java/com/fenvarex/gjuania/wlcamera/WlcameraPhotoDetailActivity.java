/*
 * Detail screen that takes a photo name from the launching intent, joins it to the picPath folder
 * and logs the path and its file Uri.
 */
package com.fenvarex.gjuania.wlcamera;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.fenvarex.gjuania.R;

import java.io.File;

public class WlcameraPhotoDetailActivity extends BaseActivity {

    private String photoName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
        setContentView(R.layout.activity_wlcamera_photo_detail);
        initData();
    }

    private void initData() {
        // getExtras() must be non-null, so the intent has to carry a name extra.
        photoName = getIntent().getExtras().getString("name");
        String folderPath = picPath() + "/" + photoName;
        Log.i("CONSOLE", "相册路径:" + folderPath);
        Uri fileUri = Uri.fromFile(new File(folderPath));
        Log.i("CONSOLE", "相册路径fileUri:" + fileUri);
    }




}
