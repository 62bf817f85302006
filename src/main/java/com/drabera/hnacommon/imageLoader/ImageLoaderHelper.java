/*
 * Loads images into ImageViews through Picasso from one shared instance. A null or empty URL shows
 * the placeholder directly. Otherwise the placeholder is shown while loading and again on failure,
 * and the second method also applies a Transformation.
 */
package com.drabera.hnacommon.imageLoader;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * 图片加载, through Picasso. An empty URL shows the placeholder.
 */
public class ImageLoaderHelper {

    private static ImageLoaderHelper instance;

    public static synchronized ImageLoaderHelper getInstance() {
        if (instance == null) {
            instance = new ImageLoaderHelper();
        }
        return instance;
    }

    public void loadImage(ImageView imageView, String url, int placeholderResId) {
        // TextUtils.isEmpty covers both null and "", so Picasso is never asked to load either.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholderResId);
            return;
        }
        Picasso.with(imageView.getContext()).load(url)
                .placeholder(placeholderResId).error(placeholderResId).into(imageView);
    }

    public void loadImage(ImageView imageView, String url, Drawable placeholder, Transformation transformation) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(placeholder);
            return;
        }
        Picasso.with(imageView.getContext()).load(url)
                .placeholder(placeholder).error(placeholder).transform(transformation).into(imageView);
    }
}
