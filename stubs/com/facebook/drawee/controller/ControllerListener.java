// Stand-in for Fresco (image loading): hears when a controller's image has been shown.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public interface ControllerListener<INFO> {
    /** The image is shown; animatable is null (animations are not played). */
    void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);
}
