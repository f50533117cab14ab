/*
 * Shares a view as an image. It draws the view into a bitmap, inserts that bitmap into the media
 * store, and opens the system share chooser with the URI that comes back.
 */
package com.calroza.tqgamesdk.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

/**
 * 分享工具类
 */
public class ShareUtils {

    /**
     * 把界面截图保存到相册，再用系统分享面板分享出去
     */
    public static void shareView(Context context, View view) {
        // A view that has not been laid out has zero size, and createBitmap would throw on it, so
        // such calls do nothing.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill comes first so transparent parts of the view are saved as white.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);

        // The timestamp keeps titles distinct between shares. insertImage returns null on failure,
        // which is handled just below.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "tq_share_" + System.currentTimeMillis(), null);
        if (path == null) {
            Toast.makeText(context, "分享图片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        Intent chooser = Intent.createChooser(intent, "分享到");
        // Required when the context is not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
