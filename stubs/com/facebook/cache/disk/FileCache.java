// Stand-in for Fresco (image loading): the disk cache of downloaded images, one file per URL in a
// folder of the app's cache directory.
package com.facebook.cache.disk;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileCache {
    private final File directory;

    public FileCache(File directory) {
        this.directory = directory;
    }

    /** The cached bytes of key's URL, or null when they are not cached. */
    public FileBinaryResource getResource(SimpleCacheKey key) {
        File file = fileFor(key);
        return file.isFile() ? new FileBinaryResource(file) : null;
    }

    /** Stores the bytes read from in under key; the file appears only once it is complete. */
    public FileBinaryResource insert(SimpleCacheKey key, InputStream in) throws IOException {
        directory.mkdirs();
        File file = fileFor(key);
        File temp = new File(directory, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot store " + file);
        }
        return new FileBinaryResource(file);
    }

    private File fileFor(SimpleCacheKey key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getUriString().getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(directory, name + ".cnt");
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
