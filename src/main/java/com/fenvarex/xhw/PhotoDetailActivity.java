/*
 * Shows one panorama photo by name. If a stitched JPEG for the connected hotspot and photo name
 * already sits in a folder under the public Pictures directory, it is decoded and shown. Otherwise
 * the camera's frames are downloaded into an app cache folder and stitched by the photo processor;
 * the result is moved to that Pictures path and shown, and the cache folder is removed. Each shown
 * photo is also written as a low-quality thumbnail, whose path goes back to the caller with a
 * marker string when the screen closes. While stitching runs, back navigation is blocked through
 * mCanBack, and library callbacks reach the views through runOnUiThread.
 */
package com.fenvarex.xhw;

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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.cameramanager.HZCameraSettings;
import com.bralelor.camera.library.cameramanager.HZFirmwareInfoModel;
import com.bralelor.camera.library.cameramanager.HZICommandCommonResultCallback;
import com.bralelor.camera.library.cameramanager.HZICommandWithTimeoutResultCallback;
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
    /**
     * Cleared while a stitch is running; both the hardware back key and the toolbar back arrow do
     * nothing while it is false.
     */
    private boolean mCanBack = true;

    private TextView photoNameTv;
    private ProgressBar mProgressBarPv;
    private ImageView mNavBackIv;
    private TextView montageProgressTv;
    private ImageView viewPhoto;
    private String photoName;
    private String mSSIDStr;
    private ProgressDialog processDia;
    private LinearLayout loading;
    /**
     * Root of the public Pictures directory; the stitched photo lives in a named subfolder of it,
     * in a file named from the hotspot name and the photo name.
     */
    private File pictureFile;
    /**
     * Created in initData and used by getPhotoData to fetch the frames when no stitched file
     * exists yet.
     */
    private PhotoDownloader mPhotoDownloader = null;
    /**
     * Path of the thumbnail written by saveBitmapAsFile in this session; stays empty when the
     * thumbnail file already existed, because that method only writes new files.
     */
    private String backImagePath = "";
    /**
     * Set only on the download-and-stitch branch of getPhotoData, before the download starts;
     * stays empty when a stitched file was already on disk.
     */
    private String isHecheng = "";

    /**
     * initData must run before getPhotoData, which needs the photo name, hotspot name, Pictures
     * root, views and downloader that initData sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBar();
        setContentView(R.layout.activity_photo_detail);
        initData();
        getPhotoData();
    }

    @Override
    public void onBackPressed() {
        // While mCanBack is false the back press is ignored entirely, so the screen cannot be left
        // during stitching.
        if(mCanBack) {
            backData();
            super.onBackPressed();
        }
    }

    private void initData() {
        // The launching intent must carry an extras bundle; its "name" entry is the photo name
        // used in every file path and camera request.
        Bundle bundle = getIntent().getExtras();
        photoName = bundle.getString("name");
        viewPhoto = (ImageView) findViewById(R.id.view_photo);
        photoNameTv = (TextView) findViewById(R.id.photo_name_tv);
        loading = (LinearLayout) findViewById(R.id.loading_box);
        mProgressBarPv = (ProgressBar) findViewById(R.id.progress_bar);
        montageProgressTv = (TextView) findViewById(R.id.montage_progress_tv);
        pictureFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        photoNameTv.setText(photoName);

        // The hotspot name prefixes the stitched file name and names the thumbnail subfolder, so
        // the same photo name gives different paths for different hotspots.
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
     * Packs the thumbnail path under "ih" and the marker under "ic" with result code 1001; either
     * is an empty string when no thumbnail was written or no stitch was started.
     */
    private void backData() {
        Intent data = new Intent();
        data.putExtra("ih", backImagePath);
        data.putExtra("ic", isHecheng);
        setResult(1001, data);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the arrow keeps its space and the nav bar layout does
     * not shift while it is hidden.
     */
    public void setCanBack(boolean canBack) {
        mCanBack = canBack;
        if (mCanBack) {
            mNavBackIv.setVisibility(View.VISIBLE);
        } else {
            mNavBackIv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sizes the photo view to the full screen width and half that height, a 2:1 frame; for example
     * a 1080-pixel-wide screen gives 1080 x 540. The view's parent must be a RelativeLayout for
     * these params to apply.
     */
    public void getAndroiodScreenPropertySetSize() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;         // 屏幕宽度（像素）
        int height = dm.heightPixels;       // 屏幕高度（像素）
        float density = dm.density;         // 屏幕密度（0.75 / 1.0 / 1.5）
        int hight = width / 2;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, hight);
        viewPhoto.setLayoutParams(lp);
    }

    /**
     * Builds the same path that getPicturesSavePath returns, so an earlier finished stitch is
     * shown directly instead of being downloaded again.
     */
    private void getPhotoData() {
        File pictureSaveFile = new File(pictureFile, "房点全景家/" + mSSIDStr + "_" + photoName + ".jpg");
        if (pictureSaveFile.exists()) {
            onShowPhoto(pictureSaveFile.getPath());
        } else {
            // Marked here, before the download, so the marker is returned even if the download or
            // stitch later fails.
            isHecheng = "已合成";
            loading.setVisibility(View.VISIBLE);
            if(mPhotoDownloader != null) {
                montageProgressTv.setVisibility(View.VISIBLE);
                montageProgressTv.setText("正在下载图片...");
                // Single-request download; its success callback passes the cache folder to
                // onPhotoDownloaded on the UI thread.
                mPhotoDownloader.doNewDownload();
            }
        }
    }


    /**
     * photoDir is the cache folder with a trailing slash; the frames are read from its subfolder
     * named after the photo, which is what the stitcher receives.
     */
    private void onPhotoDownloaded(final String photoDir) {
        //生成拼接好的图片保存路径，可以自定义
        final String photoSavePath = getPicturesSavePath();
        // An empty path means the Pictures subfolder could not be created; the progress UI is torn
        // down without stitching, and back stays allowed.
        if (photoSavePath.equals("")) {
            //已拼接完成隐藏进度条
            onTakePhotoProgressFinished();
            return;
        }

        // Back is blocked from here until onTakePhotoProgressFinished runs from the success or
        // failure callback below.
        setCanBack(false);
        //修改进度条显示状态
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                montageProgressTv.setText("正在合成全景图片..." + 0 + "%");
                mProgressBarPv.setVisibility(View.VISIBLE);
            }
        });

        String stitchDir = photoDir + photoName + "/";
        Log.i("CONSOLE", "图片拼接传入的路径：" + stitchDir);
        //开始拼接图片
        HZPhotoProcessor.sharedProcessor().genPanoramaPhoto(stitchDir, new HZPhotoProcessor.IProcessorStitchPhotoResult() {
            @Override
            public void onStitchProgress(final int progress) {
                Log.i("CONSOLE", "图片拼接进度百分比：" + progress);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String progressContent = "正在合成全景图片... " + progress + "%";
                        montageProgressTv.setText(progressContent);
                        // The bar takes the same percentage as the text, e.g. progress 45 shows
                        // "45%" and sets the bar to 45.
                        mProgressBarPv.setProgress(progress);
                    }
                });
            }

            @Override
            public void onStitchSucceed(final String photoPathIgnore) {
                Log.i("CONSOLE", "图片拼接成功,拼接后的8K图片名称，包含路径：" + photoPathIgnore);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        montageProgressTv.setText("图片合成完成");
                        // A null result path skips the move, display and cleanup, but still falls
                        // through to clear the progress UI.
                        if (photoPathIgnore != null) {
                            Toast toast = Toast.makeText(PhotoDetailActivity.this, "拼接完成，全景图已自动保存到相册", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // Order matters: the stitched file is moved to the Pictures path
                            // first, shown from that new path, then the cache folder with the
                            // downloaded frames is deleted recursively, and finally the media
                            // scanner is told about the new file so the gallery lists it. If the
                            // move fails, the photo is shown where it is and its folder is kept.
                            if (renameFile(photoPathIgnore, photoSavePath)) {
                                //加载图片到视图进行显示
                                onShowPhoto(photoSavePath);
                                deleteDirectory(photoDir);
                                refreshMediaStore(photoSavePath);
                            } else {
                                onShowPhoto(photoPathIgnore);
                            }
                        }
                        onTakePhotoProgressFinished();
                    }
                });
            }

            @Override
            public void onStitchFailed(final int error) {
                Log.i("CONSOLE", "图片拼接失败回调：" + error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onTakePhotoProgressFinished();
                    }
                });
            }
        });
    }

    /**
     * Creates only the last folder with mkdir, so the public Pictures directory itself must
     * already exist; returns "" when creation fails, which onPhotoDownloaded treats as a signal to
     * stop.
     */
    private String getPicturesSavePath() {
        File f = new File(pictureFile, "房点全景家");
        if (!f.exists()) {
            if (!f.mkdir()) {
                return "";
            }
        }
        return f.getPath() + "/" + mSSIDStr + "_" + photoName + ".jpg";
    }

    /**
     * Shared end state for stitch success, stitch failure, download failure and timeout:
     * re-enables back and hides all three progress widgets.
     */
    private void onTakePhotoProgressFinished() {
        setCanBack(true);
        montageProgressTv.setVisibility(View.INVISIBLE);
        mProgressBarPv.setVisibility(View.INVISIBLE);
        loading.setVisibility(View.INVISIBLE);
    }

    /**
     * The same downsampled bitmap feeds both the thumbnail file and the on-screen view, so the
     * full-size image is never held in memory here.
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
     * The first decode with inJustDecodeBounds only fills in the size fields and returns no
     * pixels; the sample size is then fixed at 4 whatever those sizes are, so each side shrinks by
     * 4 and the pixel count by 16, e.g. 8000 x 4000 decodes to 2000 x 1000.
     */
    private Bitmap getSampleBitmapOfLargePicture(String photoPath) {
        // A null or empty path yields a null bitmap without touching the file system.
        if (TextUtils.isEmpty(photoPath)) {
            return null;
        }

        //直接读取图片内容并显示，采样率设置为4
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
        options.inSampleSize = 4;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(photoPath, options);
        return bitmap;
    }

    /**
     * Shows at most one blocking, non-cancellable spinner; a call while a dialog is already held
     * is ignored.
     */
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

    /**
     * Clearing the field lets the next showLoadingDialog build a fresh dialog.
     */
    private void closeLoadingDialog() {
        if (processDia != null) {
            if (processDia.isShowing()) {
                processDia.cancel();
            }
            processDia = null;
        }
    }

    /**
     * Download failure and timeout both end here, which only resets the progress UI and re-enables
     * back.
     */
    private void onPhotoDownloadFailed() {
        onTakePhotoProgressFinished();
    }

    /**
     * Moves via File.renameTo, which signals failure by returning false rather than throwing; that
     * result is returned.
     */
    private boolean renameFile(String OldPath, String NewPath) {
        File file = new File(OldPath);
        File new_file = new File(NewPath);
        return file.renameTo(new_file);
    }

    /**
     * Copies in 1024-byte chunks until read returns no more bytes; any exception, including a
     * missing source file, yields false.
     */
    private boolean CopySdcardFile(String fromFile, String toFile) {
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

            return true;

        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Writes the bitmap as a JPEG named <photo>_thumbnail.jpg into the app-specific
     * Pictures/<hotspot> folder. An existing thumbnail is never overwritten; then false is
     * returned and backImagePath is left unchanged.
     */
    private boolean saveBitmapAsFile(Bitmap bitmap) {
        boolean isSave = false;
        String path = "";
        String savePath = "";
        File mFile = null;
        String mPath = "Pictures" + "/" + mSSIDStr;
        savePath = getExternalFilesDir(mPath).getAbsolutePath();
        if (savePath != "") {
            path = savePath + "/" + photoName + "_thumbnail.jpg";
            mFile = new File(path);
            if (!mFile.exists()) {
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mFile));
                    // Quality 20 of 100 keeps the thumbnail file small at the cost of visible
                    // compression.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bos);
                    bos.flush();
                    bos.close();
                    isSave = true;
                    // Set only after a successful write; this is the path handed back under "ih".
                    backImagePath = mFile.getPath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSave;
    }

    /**
     * Deletes files and subfolders depth-first, then the folder itself. The first child that fails
     * stops the loop, and the final delete then fails because a non-empty folder cannot be
     * removed. Returns false when the path is missing or not a directory.
     */
    private boolean deleteDirectory(String dir) {
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }

        File dirFile = new File(dir);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }

        File[] files = dirFile.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                if (!deleteSingleFile(file.getAbsolutePath())) {
                    break;
                }
            } else if (file.isDirectory()) {
                if (!deleteDirectory(file.getAbsolutePath())) {
                    break;
                }
            }
        }
        return dirFile.delete();
    }

    private boolean deleteSingleFile(String filePath) {
        File file = new File(filePath);
        // Short-circuits, so delete is tried only on an existing regular file; a missing file
        // counts as a failure and stops the caller's loop.
        return file.exists() && file.isFile() && file.delete();
    }

    /**
     * Sends a media-scanner request with a file: URI so the gallery indexes the newly saved
     * panorama.
     */
    private void refreshMediaStore(String filePath) {
        File path = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(path);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * Logs the camera's model, firmware, hardware, manufacturer and serial fields when they
     * arrive; the generic succeed and fail callbacks do nothing.
     */
    private void getFirmwareInfomation() {
        HZCameraSettings.sharedSettings().getFirmwareInfo(new HZCameraSettings.HZIReadFirmwareInfoCallback() {
            @Override
            public void onFirmwareInfoReceived(HZFirmwareInfoModel info) {
                Log.i("CONSOLE", "=============mDeviceModel: " + info.mDeviceModel);
                Log.i("CONSOLE", "=============mFirmwareVersion: " + info.mFirmwareVersion);
                Log.i("CONSOLE", "=============mHardWareVersion: " + info.mHardWareVersion);
                Log.i("CONSOLE", "=============mManufacturer: " + info.mManufacturer);
                Log.i("CONSOLE", "=============mSNNumber: " + info.mSNNumber);
            }

            @Override
            public void onFailed(HZCameraEvent event, int errorCode) {
            }

            @Override
            public void onSucceed(HZCameraEvent event) {
            }
        });
    }

    /**
     * Fetches camera frames into the cache folder and reports back into the activity. Each result
     * callback checks the weak reference first, so it returns early once the activity has been
     * collected.
     */
    private class PhotoDownloader {
        private WeakReference<PhotoDetailActivity> mActivityRef;
        private HZCameraManager mCameraManager = HZCameraManager.sharedManager();

        private PhotoDownloader(PhotoDetailActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        /**
         * Chains one request per frame index, each started from the previous success: starting at
         * 0 it fetches indices 0, 1, 2 and 3, and after index 3 succeeds hands the cache folder to
         * onPhotoDownloaded. A failure at any index ends the chain.
         */
        private void doDownload(final int index) {
            if (mActivityRef == null) return;
            final PhotoDetailActivity activity = mActivityRef.get();

            final String fileDir = getPublicImageCacheDir(activity);
            Log.i("CONSOLE", "photoName：" + photoName);
            Log.i("CONSOLE", "index：" + index);
            Log.i("CONSOLE", "fileDir：" + fileDir);
            if (fileDir != null) {
                mCameraManager.requestPhotoResFile(photoName, index, fileDir, new HZICommandCommonResultCallback() {
                    @Override
                    public void onSucceed(HZCameraEvent event) {
                        Log.i("CONSOLE", "下载成功");
                        //当前下载的张数
                        int currentIndex = index;
                        // For example index 2 succeeding requests index 3, while index 3
                        // succeeding moves on to stitching.
                        if (currentIndex < 3) {
                            doDownload(++currentIndex);
                        } else {
                            String f = getPublicImageCacheDir(activity);
                            if (f != null) {
                                String photoDir = getPublicImageCacheDir(activity) + "/";
                                if (mActivityRef == null || mActivityRef.get() == null) {
                                    return;
                                }
                                onPhotoDownloaded(photoDir);
                            }
                        }
                    }

                    @Override
                    public void onFailed(HZCameraEvent event, int errorCode) {
                        Log.i("CONSOLE", "下载失败,errorCode:" + errorCode);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mActivityRef == null || mActivityRef.get() == null) {
                                    return;
                                }
                                onPhotoDownloadFailed();
                            }
                        });
                    }
                });
            } else {
                Log.i("CONSOLE", "下载失败2");
                Toast toast = Toast.makeText(PhotoDetailActivity.this, "下载第" + " " + (index + 1) + " 张图片失败，返回重试", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                onPhotoDownloadFailed();
            }
        }

        /**
         * Asks the camera for all of the photo's resources in one request. Timeout and failure
         * both reset the UI; success re-derives the cache folder and passes it on.
         */
        private void doNewDownload() {
            if (mActivityRef == null) {
                return;
            }
            final PhotoDetailActivity activity = mActivityRef.get();
            final String fileDir = getPublicImageCacheDir(activity);
            Log.i("CONSOLE", "photoName：" + photoName);
            Log.i("CONSOLE", "fileDir：" + fileDir);
            if (fileDir != null) {
                mCameraManager.requestPhotoRes(photoName, fileDir, new HZICommandWithTimeoutResultCallback() {
                    @Override
                    public void onTimeout(HZCameraEvent event) {
                        // Each result is moved to the UI thread and dropped if the activity has
                        // already been collected.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mActivityRef == null || mActivityRef.get() == null) {
                                    return;
                                }
                                onPhotoDownloadFailed();
                            }
                        });
                    }

                    @Override
                    public void onFailed(HZCameraEvent event, int errorCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mActivityRef == null || mActivityRef.get() == null) {
                                    return;
                                }
                                onPhotoDownloadFailed();
                            }
                        });
                    }

                    @Override
                    public void onSucceed(HZCameraEvent event) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String f = getPublicImageCacheDir(activity);
                                if (f != null) {
                                    // The trailing slash matters: onPhotoDownloaded appends the
                                    // photo name directly, giving <cache>/xhw/<photo>/.
                                    String photoDir = getPublicImageCacheDir(activity) + "/";
                                    if (mActivityRef == null || mActivityRef.get() == null) {
                                        return;
                                    }
                                    onPhotoDownloaded(photoDir);
                                }
                            }
                        });
                    }
                });
            } else {
                Log.i("CONSOLE", "下载失败2");
                Toast toast = Toast.makeText(PhotoDetailActivity.this, "下载图片失败，返回重试", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                onPhotoDownloadFailed();
            }

        }

        /**
         * Returns <app external files>/xhw, creating it and any parents if missing; the result of
         * mkdirs is not checked, so the path is returned either way.
         */
        private String getPublicImageCacheDir(Context context) {
            String path = context.getExternalFilesDir(null).getAbsolutePath();
            File dir = new File(path, "xhw");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir.getPath();
        }
    }
}
