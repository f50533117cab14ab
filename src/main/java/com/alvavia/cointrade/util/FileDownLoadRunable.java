/*
 * Downloads a URL into a local file on whatever thread runs it. Progress, errors and completion
 * are posted as messages to a Handler, which calls the DownLoadFileResultListener on its own
 * thread. The Handler is created with the object, so the object must be constructed on a thread
 * with a Looper, normally the main thread.
 */
package com.alvavia.cointrade.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownLoadRunable implements Runnable {
    private String fileWebUrl;
    private String fileNativePath;
    /**
     * Message codes that the Handler uses to pick one of the three listener callbacks.
     */
    private final int DOWNLOAD_PROGRESS_CODE=234343;
    private final int DOWNLOAD_ERROR_CODE=34543543;
    private final int DOWNLOAD_COMPLETE_CODE=34543546;
    /**
     * True while the download may continue. It is volatile so the loop sees a stop request made on
     * another thread.
     */
    private volatile boolean THREAD_FINISH=true;
    private int downloadProgress;
    private String errorMsg;
    private DownLoadFileResultListener impl;

    public FileDownLoadRunable(String fileWebUrl, String fileNativePath) {
        errorMsg="下载失败";
        this.fileWebUrl = fileWebUrl;
        this.fileNativePath = fileNativePath;
    }

    public void setDownloadListener(DownLoadFileResultListener impl){
        this.impl=impl;
    }




    /**
     * Stops the loop after the chunk being written. run's finally block closes the streams, and no
     * listener callback is sent.
     */
    public void finishThreak(){
        THREAD_FINISH=false;
    }

    @Override
    public void run() {
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        long startTime=System.currentTimeMillis();
        try {
            URL url = new URL(fileWebUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");
            // HttpURLConnection returns -1 here when no length is known.
            int totalLength=conn.getContentLength();
            is = conn.getInputStream();
            //设置结果于文件
            File file = new File(fileNativePath);
            if (file.exists()) {
                file.delete();
            }

            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len=0;
            int progreess=0;
            while(true){
                len=is.read(buffer);
                progreess+=len;
                //记录已经下载的文件大小
                // 然后返回下载的百分比
                int percent=(int) (((float) progreess / totalLength) * 100);
                // Progress is posted only once 700 ms have passed since the start. startTime is
                // never reset, so after that every chunk posts a message. E.g. 512,000 of
                // 1,024,000 bytes gives 50.
                long nowTime=System.currentTimeMillis();
                if((nowTime-startTime)>=700){
                    downloadProgress=percent;
                    if(handler!=null){
                        handler.sendEmptyMessage(DOWNLOAD_PROGRESS_CODE);
                    }
                }
                //完成 脱出循环
                if(len<=0){
                    // A non-positive read ends the copy, and only this exit sends the completion
                    // message.
                    if(handler!=null){
                        handler.sendEmptyMessage(DOWNLOAD_COMPLETE_CODE);
                    }
                    break;
                }
                //写入下载的内容
                fos.write(buffer,0,len);
                //中断则退出循环
                if(!THREAD_FINISH)return;
            }

       } catch (MalformedURLException e) {
            // A bad URL and any other failure both post DOWNLOAD_ERROR_CODE; only the text in
            // errorMsg differs.
            errorMsg="下载地址无效！";
            if(handler!=null){
                handler.sendEmptyMessage(DOWNLOAD_ERROR_CODE);
            }
            e.printStackTrace();
        }catch (Exception e){
            errorMsg="下载失败，请重试！";
            if(handler!=null){
                handler.sendEmptyMessage(DOWNLOAD_ERROR_CODE);
            }
            e.printStackTrace();
        }finally {
            try{
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            }catch (Exception e){
               e.printStackTrace();
            }

        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Removes queued progress, error and completion messages so no callback runs afterwards.
        // It does not stop the download itself.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case DOWNLOAD_PROGRESS_CODE:
                    if(impl!=null){
                        impl.downloadProgress(downloadProgress);
                    }
                    break;
                case DOWNLOAD_ERROR_CODE:
                    if(impl!=null){
                        impl.downloadError(errorMsg);
                    }
                    break;
                case DOWNLOAD_COMPLETE_CODE:
                    if(impl!=null){
                        impl.downloadComplete(fileNativePath);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Callbacks run on the Handler's thread. downloadComplete receives the local path given to the
     * constructor.
     */
    public interface DownLoadFileResultListener{
        void downloadProgress(int progress);
        void downloadError(String errorMsg);
        void downloadComplete(String filePath);
    }
}
