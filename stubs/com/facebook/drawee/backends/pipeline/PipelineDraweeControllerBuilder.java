// Stand-in for Fresco (image loading): builds a controller for an image URI.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.ControllerListener;

public class PipelineDraweeControllerBuilder {
    private Uri uri;
    private ControllerListener listener;

    PipelineDraweeControllerBuilder() {
    }

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public PipelineDraweeControllerBuilder setUri(String uriString) {
        this.uri = uriString == null ? null : Uri.parse(uriString);
        return this;
    }

    /** Animated images (GIF) show their first frame; nothing is animated. */
    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlay) {
        return this;
    }

    public PipelineDraweeControllerBuilder setControllerListener(ControllerListener listener) {
        this.listener = listener;
        return this;
    }

    public PipelineDraweeController build() {
        return new PipelineDraweeController(uri, listener);
    }
}
