// Stand-in for Fresco (image loading): set-up and the entry points the app calls.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

public class Fresco {
    private static ImagePipelineFactory imagePipelineFactory;

    public static void initialize(Context context) {
        initialize(context, ImagePipelineConfig.newBuilder(context).build());
    }

    public static synchronized void initialize(Context context, ImagePipelineConfig config) {
        imagePipelineFactory = new ImagePipelineFactory(config);
    }

    public static synchronized ImagePipelineFactory getImagePipelineFactory() {
        if (imagePipelineFactory == null) {
            throw new NullPointerException("ImagePipelineFactory was not initialized!");
        }
        return imagePipelineFactory;
    }

    /**
     * Needs no prior initialize here, whereas Fresco's own controller builder supplier is set only
     * by initialize.
     */
    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
