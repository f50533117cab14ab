// Stand-in for Fresco (image loading): a controller built by PipelineDraweeControllerBuilder.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;

/**
 * Holds only the URI and listener; the image is loaded by SimpleDraweeView, not by this controller
 * as in Fresco.
 */
public class PipelineDraweeController implements DraweeController {
    private static int nextId;

    private final String id;
    private final Uri uri;
    private final ControllerListener listener;

    PipelineDraweeController(Uri uri, ControllerListener listener) {
        synchronized (PipelineDraweeController.class) {
            id = "pipeline_" + nextId++;
        }
        this.uri = uri;
        this.listener = listener;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public ControllerListener getControllerListener() {
        return listener;
    }
}
