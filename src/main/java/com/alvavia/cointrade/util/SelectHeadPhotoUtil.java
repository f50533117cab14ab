/*
 * Opens the camera, gallery and crop screens for choosing an avatar, each through the given
 * activity's startActivityForResult, so results arrive in that activity's onActivityResult under
 * the caller's request codes. Paths are built under the app's image cache folder, and each file
 * handed to another app goes through getFileUri. When no app can handle the request, a toast is
 * shown instead.
 */
package com.alvavia.cointrade.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.alvavia.cointrade.application.AppApplication;

import java.io.File;

/**
 * 头像选择工具：拍照、相册选图、裁剪
 * 7.0及以上的文件地址通过 FileProvider（authority 为包名）共享给相机和裁剪页面
 */
public class SelectHeadPhotoUtil {

    private Activity activity;

    public SelectHeadPhotoUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 裁剪后头像的保存路径（用于上传）
     */
    public String getHeadPhotoPath() {
        // Each call returns a new name based on the current millisecond, so the caller has to keep
        // the path it passed to the crop step to find the result. The name is appended directly to
        // the folder string, which relies on imageCacheDir ending with a separator.
        return getPhotoDir() + "headPhoto_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * 拍照图片的保存路径
     */
    public String getPicForTakePhotoPath() {
        return getPhotoDir() + "takePhoto_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * 拍照
     *
     * @param requestCode 请求码
     * @param path        照片保存路径
     */
    public void getPicForTakePhoto(int requestCode, String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(new File(path)));
        // The grant flags let the camera write to the content URI that is used from Android 7.0
        // on.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            OwerToastShow.show("未找到相机");
        }
    }

    /**
     * 从相册选择图片
     */
    public void getPicForSelectPhoto(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            OwerToastShow.show("未找到相册");
        }
    }

    /**
     * 裁剪图片（本地文件路径）
     */
    public void startPhotoZoom(String path, int requestCode, int aspectX, int aspectY,
                               int outputX, int outputY, boolean scale, String outPath) {
        startPhotoZoom(getFileUri(new File(path)), requestCode, aspectX, aspectY, outputX, outputY, scale, outPath);
    }

    /**
     * 裁剪图片
     *
     * @param uri         源图片
     * @param requestCode 请求码
     * @param aspectX     裁剪框宽比例
     * @param aspectY     裁剪框高比例
     * @param outputX     输出宽度
     * @param outputY     输出高度
     * @param scale       是否缩放
     * @param outPath     裁剪结果保存路径
     */
    public void startPhotoZoom(Uri uri, int requestCode, int aspectX, int aspectY,
                               int outputX, int outputY, boolean scale, String outPath) {
        File outFile = new File(outPath);
        // Creates the output folder first, so the crop result has a folder to be written into.
        if (outFile.getParentFile() != null && !outFile.getParentFile().exists()) {
            outFile.getParentFile().mkdirs();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", scale);
        intent.putExtra("scaleUpIfNeeded", scale);
        // With return-data false, the cropped image is written to the output URI rather than
        // returned inside the result intent.
        intent.putExtra("return-data", false);
        Uri outUri = getFileUri(outFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        // Putting the output URI in ClipData extends the read and write grant flags to it, since
        // those flags cover the intent's data and ClipData but not its extras.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outUri));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            OwerToastShow.show("无法裁剪图片");
        }
    }

    //图片目录
    private String getPhotoDir() {
        File dir = new File(AppApplication.imageCacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return AppApplication.imageCacheDir;
    }

    private Uri getFileUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name, so a FileProvider has to be declared with that
            // authority and with paths covering the file, or getUriForFile throws
            // IllegalArgumentException.
            return FileProvider.getUriForFile(activity, activity.getPackageName(), file);
        }
        return Uri.fromFile(file);
    }
}
