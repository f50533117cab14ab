// Stand-in for Fresco (image loading): what a drawee view shows and whom it tells.
package com.facebook.drawee.interfaces;

import android.net.Uri;

import com.facebook.drawee.controller.ControllerListener;

public interface DraweeController {
    String getId();

    Uri getUri();

    ControllerListener getControllerListener();
}
