// Stand-in for Fresco (image loading): owns the disk cache, kept in the "image_cache" folder of
// the app's cache directory.
package com.facebook.imagepipeline.core;

import com.facebook.cache.disk.FileCache;

import java.io.File;

public class ImagePipelineFactory {
    private final FileCache mainFileCache;

    public ImagePipelineFactory(ImagePipelineConfig config) {
        mainFileCache = new FileCache(new File(config.getContext().getCacheDir(), "image_cache"));
    }

    public FileCache getMainFileCache() {
        return mainFileCache;
    }
}
