/*
 * Shows one panorama named by the intent's "name" extra, using the stitched JPEG under the public
 * Pictures folder if it exists and building it otherwise. PhotoDownloader fetches the photo's
 * files with indexes 0 to 3 from the camera one after another into a cache folder.
 * onPhotoDownloaded then has HZPhotoProcessor stitch them, moves the result to the save path,
 * shows it and deletes the cache. onShowPhoto decodes a reduced bitmap and writes a thumbnail
 * whose path, with the stitch flag, goes back to the caller through setResult on leaving. mCanBack
 * blocks leaving while stitching runs, and views changed from callbacks are updated through
 * runOnUiThread.
 */
package com.dorrobex.moduleXhwCamera;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.sdk.modulexhwcamera.R;
import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.cameramanager.HZICommandCommonResultCallback;
import com.bralelor.camera.library.photoprocessor.HZPhotoProcessor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class PhotoDetailActivity extends BaseActivity {

    private ImageView viewPhoto;
    private TextView photoNameTv;
    private ImageView mNavBackIv;
    private LinearLayout loading;
    private ProgressBar mProgressBarPv;
    private TextView montageProgressTv;
    private File pictureFile;
    private String mSSIDStr;
    private String photoName;
    /**
     * False only from the start of stitching until onTakePhotoProgressFinished; both the back key
     * and the nav arrow check it.
     */
    private boolean mCanBack = true;
    private PhotoDownloader mPhotoDownloader = null;
    private ProgressDialog processDia;
    /**
     * Thumbnail path sent back as the "ih" result extra. It stays empty unless a thumbnail was
     * written on this screen, so it stays empty when one already existed.
     */
    private String backImagePath = "";
    /**
     * Becomes "已合成" only when the photo had to be downloaded and stitched; sent back as the "ic"
     * extra.
     */
    private String isHecheng = "";

    /**
     * initData must run before getPhotoData, which needs pictureFile, mSSIDStr, photoName and the
     * downloader.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
        setContentView(R.layout.activity_photo_detail);
        initData();
        getPhotoData();
    }


    /**
     * Ignores the back key while mCanBack is false; otherwise the result is set before the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (mCanBack) {
            backData();
            super.onBackPressed();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // Reads the extras without a null check, so the starting intent must carry them.
        photoName = intent.getExtras().getString("name");
        viewPhoto = (ImageView) findViewById(R.id.view_photo);
        photoNameTv = (TextView) findViewById(R.id.photo_name_tv);
        loading = (LinearLayout) findViewById(R.id.loading_box);
        mProgressBarPv = (ProgressBar) findViewById(R.id.progress_bar);
        montageProgressTv = (TextView) findViewById(R.id.montage_progress_tv);
        // Public Pictures directory; the saved panorama lives under it, and so does
        // PhotoDownloader's cache folder, which it looks up on its own.
        pictureFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        photoNameTv.setText(photoName);
        // The value from findConnectedHotspot becomes part of every saved and thumbnail file name.
        mSSIDStr = findConnectedHotspot();
        mPhotoDownloader = new PhotoDownloader(this);
        setupBackNavBar();
    }

    private void setupBackNavBar() {
        mNavBackIv = (ImageView) findViewById(R.id.iv_nav_back);
        mNavBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanBack) {
                    backData();
                    finish();
                }
            }
        });
    }

    /**
     * Result code 1001 carries the thumbnail path and stitch flag; it is set before each way of
     * leaving so the caller always receives them.
     */
    private void backData() {
        Intent intent = new Intent();
        intent.putExtra("ih", backImagePath);
        intent.putExtra("ic", isHecheng);
        setResult(1001, intent);
    }

    /**
     * Also hides the nav arrow while leaving is blocked; mNavBackIv must already be set by
     * setupBackNavBar.
     */
    public void setCanBack(boolean canBack) {
        mCanBack = canBack;
        if (canBack)
            mNavBackIv.setVisibility(View.VISIBLE);
        else
            mNavBackIv.setVisibility(View.INVISIBLE);
    }

    //获取屏幕属性
    public void getAndroiodScreenPropertySetSize() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;         // 屏幕宽度（像素）
        int heightPixels = dm.heightPixels;       // 屏幕高度（像素）
        float density = dm.density;         // 屏幕密度
        // Sizes the photo view to the full screen width and half of it as height, a 2:1 frame;
        // e.g. 1080 px wide gives 1080 by 540.
        int hght = width / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, hght);
        viewPhoto.setLayoutParams(params);
    }

    private void getPhotoData() {
        // The same path that getPicturesSavePath builds, Pictures/房点全景家/<ssid>_<name>.jpg, so a
        // photo stitched once is shown directly next time.
        File file = new File(pictureFile, "房点全景家/" + mSSIDStr + "_" + photoName + ".jpg");
        if (file.exists()) {
            onShowPhoto(file.getPath());
        } else {
            isHecheng = "已合成";
            loading.setVisibility(View.VISIBLE);
            if (mPhotoDownloader != null) {
                montageProgressTv.setVisibility(View.VISIBLE);
                montageProgressTv.setText("正在下载图片...");
                // Only index 0 is requested here; PhotoDownloader chains the remaining indexes
                // itself.
                mPhotoDownloader.doDownload(0);
            }
        }
    }

    /**
     * downloadedPath is the cache folder with a trailing slash, and the stitch input is its
     * subfolder named after the photo. If the save folder cannot be made, no stitching happens and
     * only the loading views are cleared.
     */
    private void onPhotoDownloaded(final String downloadedPath) {
        final String newPath = getPicturesSavePath();
        if (newPath.equals("")) {
            onTakePhotoProgressFinished();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setCanBack(false);
                    // The text restarts at 0%, and onStitchProgress updates the text and the bar
                    // together with each reported percentage.
                    montageProgressTv.setText("正在合成全景图片...0%");
                    mProgressBarPv.setVisibility(View.VISIBLE);
                }
            });
            final String downloadedP = downloadedPath + photoName + "/";
            HZPhotoProcessor.sharedProcessor().genPanoramaPhoto(downloadedP, new HZPhotoProcessor.IProcessorStitchPhotoResult() {
                @Override
                public void onStitchSucceed(final String photoPath) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            montageProgressTv.setText("图片合成完成");
                            // A null photoPath skips the toast, the display and the cleanup, and
                            // the loading views are still cleared below.
                            if (photoPath != null) {
                                Toast toast = Toast.makeText(PhotoDetailActivity.this, "拼接完成，全景图已自动保存到相册", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                // The rename must come first so the stitched file is at newPath
                                // before it is shown, thumbnailed and scanned. The whole download
                                // folder is deleted afterwards, not just this photo's subfolder.
                                // If the move fails, the photo is shown where it is and kept.
                                if (renameFile(photoPath, newPath)) {
                                    onShowPhoto(newPath);
                                    deleteDirectory(downloadedPath);
                                    refreshMediaStore(newPath);
                                } else {
                                    onShowPhoto(photoPath);
                                }
                            }
                            onTakePhotoProgressFinished();
                        }
                    });
                }

                @Override
                public void onStitchProgress(final int progress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String pros = "正在合成全景图片... " + progress + "%";
                            montageProgressTv.setText(pros);
                            mProgressBarPv.setProgress(progress);
                        }
                    });
                }

                @Override
                public void onStitchFailed(int progress) {
                    // Failure only clears the progress state; nothing is shown and the downloaded
                    // files stay in the cache folder.
                    onTakePhotoProgressFinished();
                }
            });
        }
    }

    /**
     * Uses mkdir, which needs the Pictures folder itself to exist, and returns "" when the folder
     * cannot be made; the caller treats "" as having no place to save.
     */
    private String getPicturesSavePath() {
        File newFile = new File(pictureFile, "房点全景家");
        if (!newFile.exists()) {
            boolean t = newFile.mkdir();
            if (!t)
                return "";
        }
        String newPa = newFile.getPath();
        return newPa + "/" + mSSIDStr + "_" + photoName + ".jpg";
    }

    /**
     * Camera and stitch callbacks call this on their own threads, so the views change on the UI
     * thread.
     */
    private void onTakePhotoProgressFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCanBack(true);
                montageProgressTv.setVisibility(View.INVISIBLE);
                mProgressBarPv.setVisibility(View.INVISIBLE);
                loading.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Whatever the decode returns is shown, including null, which clears the image view.
     */
    private void onShowPhoto(String photoPath) {
        Bitmap bitmap = getSampleBitmapOfLargePicture(photoPath);
        // A file that does not decode gets no thumbnail.
        if (bitmap != null) {
            saveBitmapAsFile(bitmap);
        }
        if (viewPhoto.getVisibility() == View.INVISIBLE) {
            viewPhoto.setVisibility(View.VISIBLE);
        }
        viewPhoto.setImageBitmap(bitmap);
    }

    /**
     * The first decode only fills the size fields of options; the sample size is then fixed at 4,
     * so the second decode keeps a quarter of each side, e.g. 8000 by 4000 becomes 2000 by 1000.
     * Returns null for an empty path or a file that does not decode.
     */
    private Bitmap getSampleBitmapOfLargePicture(String largePicPathStr) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(largePicPathStr)) {
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(largePicPathStr, options);
        options.inSampleSize = 4;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(largePicPathStr, options);
        return bitmap;
    }

    private void showLoadingDialog() {
        if (processDia == null) {
            processDia = new ProgressDialog(this, R.style.dialog);
            processDia.setCanceledOnTouchOutside(false);
            processDia.setCancelable(false);
            processDia.setIndeterminate(true);
            processDia.setMessage("合成中...");
            processDia.show();
        }
    }

    private void closeLoadingDialog() {
        if (processDia != null) {
            if (processDia.isShowing())
                processDia.cancel();
            processDia = null;
        }
    }

    private void onPhotoDownloadFailed() {
        onTakePhotoProgressFinished();
    }

    /**
     * Returns File.renameTo's result; on false the caller shows the photo where it is and keeps
     * the cache.
     */
    private boolean renameFile(String oldPath, String newPath) {
        File oleFile = new File(oldPath);
        File newFile = new File(newPath);
        return oleFile.renameTo(newFile);
    }

    private boolean CopySdcardFile(String fromFile, String toFile) {
        boolean bo = false;
        try {
            InputStream fosfrom = new FileInputStream(fromFile);
            OutputStream fosto = new FileOutputStream(toFile);
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.flush();
            fosto.close();
            bo = true;
        } catch (Exception ex) {
        }
        return bo;
    }

    /**
     * Writes the thumbnail only if none exists yet, as JPEG at quality 20 in the app's own
     * Pictures/<ssid> folder, and records its path in backImagePath. Returns true only when it
     * wrote a file.
     */
    private boolean saveBitmapAsFile(Bitmap bitmap) {
        boolean ret = false;
        String savePath = getExternalFilesDir("Pictures/" + mSSIDStr).getAbsolutePath();
        if (savePath != "") {
            File saveFile = new File(savePath + "/" + photoName + "_thumbnail.jpg");
            if (!saveFile.exists()) {
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(saveFile));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bos);
                    bos.flush();
                    bos.close();
                    ret = true;
                    backImagePath = saveFile.getPath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Deletes depth first after making sure the path ends with a separator. A failed child
     * deletion stops the loop, and the folder's own delete then fails because it is not empty, so
     * the result is false. A missing path or a plain file also gives false.
     */
    private boolean deleteDirectory(String filePath) {
        boolean result = false;

        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }

        File dirFile = new File(filePath);
        if (dirFile.exists() && dirFile.isDirectory()) {
            // 删除子文件
            File[] files = dirFile.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    boolean t = deleteSingleFile(file.getAbsolutePath());
                    if (!t) {
                        break;
                    }
                } else if (file.isDirectory()) {
                    boolean t = deleteDirectory(file.getAbsolutePath());
                    if (!t) {
                        break;
                    }
                }
            }

            // 删除当前目录
            if (dirFile.delete()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件名
     * @return 文件删除成功返回true,否则返回false
     */
    private boolean deleteSingleFile(String filePath) {
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Broadcasts a media-scan request for the file so the media store indexes the new panorama.
     */
    private void refreshMediaStore(String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * Fetches the photo's files from the camera one index at a time. Its callbacks check the weak
     * reference and skip the completion work once it has been cleared.
     */
    private class PhotoDownloader {
        private HZCameraManager mCameraManager = HZCameraManager.sharedManager();
        private WeakReference<PhotoDetailActivity> mActivityRef;


        private PhotoDownloader(PhotoDetailActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        /**
         * Downloads one file per call and, on success, calls itself with the next index up to 3,
         * so four files reach the cache folder in the order 0, 1, 2, 3. After the fourth,
         * onPhotoDownloaded gets the folder path. A failure at any index ends the chain there.
         */
        private void doDownload(final int index) {
            if (mActivityRef != null) {
                final PhotoDetailActivity context = mActivityRef.get();
                String fileDir = getPublicImageCacheDir(context);
                System.out.println("=================photoName：" + photoName);
                System.out.println("=================index：" + index);
                System.out.println("=================fileDir：" + fileDir);
                if (fileDir != null) {
                    mCameraManager.requestPhotoResFile(photoName, index, fileDir, new HZICommandCommonResultCallback() {
                        @Override
                        public void onSucceed(HZCameraEvent event) {
                            if (index < 3) {
                                doDownload(index + 1);
                            } else {
                                // The cache path is rebuilt here, and the trailing slash lets
                                // onPhotoDownloaded append the photo name directly.
                                if (getPublicImageCacheDir(context) != null) {
                                    String path = getPublicImageCacheDir(context) + "/";
                                    if (mActivityRef != null && mActivityRef.get() != null) {
                                        onPhotoDownloaded(path);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailed(HZCameraEvent event, int errorCode) {
                            if (mActivityRef != null && mActivityRef.get() != null) {
                                onPhotoDownloadFailed();
                            }
                        }
                    });
                } else {
                    // Indexes are zero-based, so the toast counts from one; e.g. index 2 is
                    // reported as picture 3.
                    int displayIndex = index + 1;
                    Toast toast = Toast.makeText(PhotoDetailActivity.this, "下载第 " + displayIndex + " 张图片失败，返回重试", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    onPhotoDownloadFailed();
                }
            }
        }

        /**
         * Returns the 全景家 folder under the public Pictures directory without creating it; it is
         * null only when that directory is null.
         */
        private String getPublicImageCacheDir(Context context) {
            File pictureFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (pictureFile != null) {
                File newFile = new File(pictureFile, "全景家");
                return newFile.getPath();
            } else {
                return null;
            }
        }
    }
}
