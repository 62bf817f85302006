/*
 * Callback contract for an image load: a start signal, then either the bitmap with its URL and
 * view, or a failure.
 */
package com.drabera.hnacommon.imageLoader.listener;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoaderListener {
    void loadStart();

    void loadComplete(String url, ImageView imageView, Bitmap bitmap);

    void loadFail(String url, ImageView view);
}
