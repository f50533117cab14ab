/*
 * Loads images from URLs into ImageViews through a process-wide singleton. A cache hit is shown at
 * once; otherwise a pool thread downloads and decodes the image and a main-thread Handler applies
 * it. Each ImageView carries its latest requested URL as a tag, and a result is applied only while
 * that tag still matches. Late downloads for a reused or cleared view are therefore dropped. The
 * LRU cache is measured in bytes.
 */
package com.calroza.tqgamesdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.calroza.tqgamesdk.R;
import com.calroza.tqgamesdk.utils.LogUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台线程下载，主线程显示，内存缓存。
 * 图片到达时若 ImageView 已经在显示别的地址（列表复用），就不再设置。
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static ImageLoader instance = null;
    private LruCache<String, Bitmap> memoryCache;
    /**
     * Three threads limit parallel downloads; further requests wait in the queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Bound to the main looper so setImageBitmap runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
        // One eighth of the maximum heap in bytes; for example, a 256 MB heap gives a 32 MB cache.
        // sizeOf also returns bytes, so the limit and the entries use the same unit.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Row bytes times height is the size of the pixel buffer. For example, a 100x100
                // ARGB_8888 bitmap counts as 400 * 100 = 40000 bytes.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * synchronized so concurrent first calls create only one instance.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * 先清空当前图片再加载
     */
    public void display(String url, ImageView imageView, boolean useCache) {
        // The view shows nothing while loading instead of its previous image.
        imageView.setImageDrawable(null);
        load(url, imageView, useCache);
    }

    /**
     * 加载完成前保留当前图片；地址为空时不加载，只清除之前记录的地址
     */
    public void load(final String url, final ImageView imageView, final boolean useCache) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            if (imageView != null) {
                // Clearing the tag makes any pending download for this view be dropped when it
                // arrives.
                imageView.setTag(R.id.tq_image_url, null);
            }
            return;
        }
        // Set before the cache check, so an earlier in-flight request for another URL is discarded
        // even on a cache hit.
        imageView.setTag(R.id.tq_image_url, url);
        // With useCache false the cache is neither read nor written, and the URL is downloaded on
        // every call.
        if (useCache) {
            Bitmap cached = memoryCache.get(url);
            if (cached != null) {
                imageView.setImageBitmap(cached);
                return;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // A failed or undecodable download leaves the view unchanged and caches nothing.
                if (bitmap == null) {
                    return;
                }
                if (useCache) {
                    memoryCache.put(url, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view was given another URL or cleared meanwhile, the bitmap is
                        // not shown, though it may already be in the cache.
                        if (url.equals(imageView.getTag(R.id.tq_image_url))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Times are in milliseconds: connecting may take 5 s and each read may wait 8 s before
            // a timeout ends the download with null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(8000);
            InputStream in = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, which load treats like a failed
            // download.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // Any exception, such as a malformed URL, an error response or a timeout, is logged
            // with the URL and the method returns null.
            LogUtils.error(TAG, url + " " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
