// Stand-in for Fresco (image loading): the disk cache key of an image, its URL.
package com.facebook.cache.common;

public class SimpleCacheKey {
    private final String key;

    public SimpleCacheKey(String key) {
        this.key = key;
    }

    public String getUriString() {
        return key;
    }
}
