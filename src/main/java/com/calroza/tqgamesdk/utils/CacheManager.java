/*
 * Stores strings as UTF-8 files, with one directory per cache name and one file per key.
 * getInstance keeps one manager per name in a static map and creates its directory under the app
 * cache directory. It gets that context from the SDK singleton, so the SDK must hold a context
 * before the first call. putString replaces the whole file and getString reads it back in full.
 * I/O errors are logged and swallowed, so a failed write is silent and a failed read returns null,
 * the same as a missing key.
 */
package com.calroza.tqgamesdk.utils;

import android.content.Context;

import com.calroza.tqgamesdk.TQGameSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件缓存：每个名字一个目录（在SDK初始化时的应用缓存目录下），每个键一个文件
 */
public class CacheManager {
    private static final String TAG = "CacheManager";
    /**
     * Only getInstance touches this map, and that method is synchronized, so every access is
     * serialized.
     */
    private static Map<String, CacheManager> managers = new HashMap<>();
    private File cacheDir;

    private CacheManager(File cacheDir) {
        this.cacheDir = cacheDir;
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * The same name always returns the same manager; calling getInstance("q") twice yields one
     * object backed by the "q" folder in the cache directory.
     */
    public static synchronized CacheManager getInstance(String name) {
        CacheManager manager = managers.get(name);
        if (manager == null) {
            Context context = TQGameSDK.INSTANCE.getContext();
            manager = new CacheManager(new File(context.getCacheDir(), name));
            managers.put(name, manager);
        }
        return manager;
    }

    public void putString(String key, String value) {
        FileOutputStream out = null;
        try {
            // The key is used directly as a file name, so keys must be valid file names. Opening
            // the stream truncates an existing file, so the new value replaces the old one.
            out = new FileOutputStream(new File(cacheDir, key));
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtils.error(TAG, e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 没有缓存时返回null
     */
    public String getString(String key) {
        File file = new File(cacheDir, key);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file length when it is read. The int cast limits a file
            // to under 2 GB.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // read can return fewer bytes than requested, so this loops until the buffer is full
            // or the stream ends. A file that shrinks meanwhile yields only the bytes actually
            // read.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, "UTF-8");
        } catch (IOException e) {
            LogUtils.error(TAG, e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached only after an IOException, which has already been logged.
        return null;
    }
}
