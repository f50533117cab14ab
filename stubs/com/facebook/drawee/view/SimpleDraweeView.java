// Stand-in for Fresco (image loading): an ImageView that loads the image of a URI off the main
// thread and shows it. URIs: http(s) (downloaded once into the disk cache, keyed by the URL),
// file, res://<package>/<resource id>, content. Until a load ends the view is empty; a failed
// load leaves it empty. A later request replaces an earlier one still running.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SimpleDraweeView extends ImageView {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /** Largest side of a decoded bitmap; bigger images are decoded at a half, a quarter ... */
    private static final int MAX_SIDE = 2048;
    private static final int TIMEOUT = 15000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SimpleDraweeView-loader");
            t.setDaemon(true);
            return t;
        }
    });

    private DraweeController controller;
    /** Counts requests, so that only the latest one's image is shown. */
    private int request;

    public SimpleDraweeView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fresco crops the image to the view unless a scale type is given.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        // Unlike Fresco, which builds and sets a controller for the URI, this stub leaves
        // getController() null after setImageURI.
        controller = null;
        load(uri, null, null);
    }

    public void setImageURI(String uriString) {
        setImageURI(uriString == null ? null : Uri.parse(uriString));
    }

    public void setController(DraweeController controller) {
        this.controller = controller;
        if (controller == null) {
            load(null, null, null);
        } else {
            load(controller.getUri(), controller.getId(), controller.getControllerListener());
        }
    }

    public DraweeController getController() {
        return controller;
    }

    private void load(final Uri uri, final String id, final ControllerListener listener) {
        final int thisRequest = ++request;
        setImageDrawable(null);
        if (uri == null || uri.getScheme() == null) {
            return;
        }
        final Context context = getContext().getApplicationContext() != null ? getContext().getApplicationContext() : getContext();
        // Only http(s) loads need Fresco.initialize here; Fresco's own SimpleDraweeView requires
        // initialization before any view is built.
        final FileCache cache = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme())
                ? Fresco.getImagePipelineFactory().getMainFileCache() : null;
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(context, uri, cache);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (thisRequest != request) {
                            return;
                        }
                        // Only success reaches the listener, and always with a null animatable; a
                        // failed load calls nothing, whereas Fresco reports onFailure and passes
                        // an Animatable for animated images.
                        if (bitmap != null) {
                            setImageBitmap(bitmap);
                            if (listener != null) {
                                listener.onFinalImageSet(id, imageInfo(bitmap), null);
                            }
                        } else if ("res".equals(uri.getScheme())) {
                            // not a bitmap file, e.g. an XML drawable
                            int resId = resourceId(uri);
                            if (resId != 0) {
                                try {
                                    setImageResource(resId);
                                } catch (RuntimeException ignored) {
                                    // no such resource: the view stays empty
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    private static ImageInfo imageInfo(final Bitmap bitmap) {
        return new ImageInfo() {
            @Override
            public int getWidth() {
                return bitmap.getWidth();
            }

            @Override
            public int getHeight() {
                return bitmap.getHeight();
            }
        };
    }

    private static int resourceId(Uri uri) {
        try {
            return Integer.parseInt(uri.getLastPathSegment());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Runs off the main thread. Null when the image cannot be had. */
    private static Bitmap decode(Context context, Uri uri, FileCache cache) {
        try {
            switch (uri.getScheme()) {
                case "http":
                case "https": {
                    SimpleCacheKey key = new SimpleCacheKey(uri.toString());
                    FileBinaryResource resource = cache.getResource(key);
                    if (resource == null) {
                        resource = download(uri, key, cache);
                    }
                    // Each load decodes from disk again; Fresco would first check its bitmap
                    // memory cache.
                    return decodeFile(resource.getFile().getPath());
                }
                case "file":
                    return decodeFile(uri.getPath());
                case "res": {
                    int resId = resourceId(uri);
                    return resId == 0 ? null : BitmapFactory.decodeResource(context.getResources(), resId);
                }
                case "content": {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    InputStream in = context.getContentResolver().openInputStream(uri);
                    try {
                        BitmapFactory.decodeStream(in, null, options);
                    } finally {
                        in.close();
                    }
                    options.inSampleSize = sampleSize(options);
                    options.inJustDecodeBounds = false;
                    in = context.getContentResolver().openInputStream(uri);
                    try {
                        return BitmapFactory.decodeStream(in, null, options);
                    } finally {
                        in.close();
                    }
                }
                default:
                    return null;
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static FileBinaryResource download(Uri uri, SimpleCacheKey key, FileCache cache) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            InputStream in = connection.getInputStream();
            try {
                return cache.insert(key, in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int sampleSize(BitmapFactory.Options bounds) {
        int sample = 1;
        // Fresco decodes at full size unless resize options or downsampling are set; this stub
        // always doubles the sample until both sides fit in MAX_SIDE, e.g. 5000×3000 gives 5000/2
        // = 2500, still too big, then 5000/4 = 1250, so 4.
        while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }
}
