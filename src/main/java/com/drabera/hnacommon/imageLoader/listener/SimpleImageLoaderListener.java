/*
 * Base listener with empty start and failure callbacks, so subclasses need only implement
 * loadComplete.
 */
package com.drabera.hnacommon.imageLoader.listener;

import android.widget.ImageView;

public abstract class SimpleImageLoaderListener implements ImageLoaderListener {
    @Override
    public void loadStart() {

    }

    @Override
    public void loadFail(String url, ImageView view) {

    }
}
