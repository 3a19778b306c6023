/*
 * Streams a response body to a file and reports progress and completion through onProgress and
 * onFinish, which are empty hooks for subclasses to override. Callers set url and savePath first.
 * writeFile passes them, with a download folder under the app's external files directory, to
 * FilesUtils and writes to the path it returns. A failed request reports type 2 with an empty
 * path.
 */
package com.fenvarex.gjuania.http;

import android.util.Log;

import com.fenvarex.gjuania.activity.MainActivity;
import com.fenvarex.gjuania.utils.FilesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 下载文件类
 */
public class OkHttpDownloadCallback implements Callback {

    public String url; //下载地址
    public String savePath; //相对路径

    private final String TAG = "CONSOLE";


    @Override
    public void onFailure(Call call, IOException e) {
        Log.d(TAG,"下载失败:"+ e.toString());
        onFinish(2,0,0,"");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        writeFile(response);
    }



    private void writeFile(Response response){
        InputStream inputStream = response.body().byteStream();
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fileOutput = null;
        String path = FilesUtils.checkSavePathsAndCreate(MainActivity.app_info.externalFilesDir+"/download",savePath,url);
        File fileCreate = new File(path);

        try {
            fileOutput = new FileOutputStream(fileCreate);
            int progress = 0;
            long sum = 0;
            // contentLength is -1 when the length is unknown; p then stays negative, so no
            // progress is reported.
            long total = response.body().contentLength();
            while ((len = inputStream.read(buf))!=-1){
                fileOutput.write(buf,0,len);
                sum+=len;
                // Integer percent of bytes written: with total 10000, the first 2048-byte read
                // gives 20, and onProgress fires only when this value rises.
                int p = (int)(sum*1.0f/total*100);
                //下载中

                if (p > progress){
                    progress = p;
                    onProgress(0,progress,total,path);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
            // A partial file is no download: it is removed and the failure reported.
            fileCreate.delete();
            onFinish(2,0,0,"");
            return;
        }finally {

            try{
                if (inputStream!=null){
                    inputStream.close();
                }

                if (fileOutput!=null){
                    fileOutput.close();
                }

            }catch (IOException e){
                e.printStackTrace();
            }



        }
        // Reached after the finally block only when the copy finished, and reports type 1 with
        // progress 100.
        onFinish(1,100,0,path);
        Log.i(TAG,"下载成功+文件已保存");

    }


    /**
     * type 0下载中 1下载完成 2下载失败
     * progress 下载进度
     */
    public void onFinish(int type,int progress,long speed,String path){

    }

    public void onProgress(int type,int progress,long speed,String path){

    }

}
