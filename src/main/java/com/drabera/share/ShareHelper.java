/*
 * Shows a bottom-anchored dialog from share_dialog with one button for each of four platforms and
 * a cancel button. A tap dismisses the dialog, picks the platform's URL, works out the icon and
 * calls UMShareAPI, which toasts success or failure. The icon step can be asynchronous. When only
 * iconUrl is set, Picasso loads it into iconTarget and the share runs from its callback, so the
 * share can happen after the dialog is gone. iconTarget is the only state kept between calls, and
 * share clears it.
 */
package com.drabera.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.misato.hailagou.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享: a bottom dialog of share targets; the chosen one gets the bean through UMShareAPI.
 */
public class ShareHelper {

    private final Activity activity;
    /** Held while an icon URL loads, since Picasso keeps targets only weakly. */
    private Target iconTarget;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void showShareDialog(final ShareBean bean) {
        // A dialog cannot be shown for an activity that is going away, so the call is dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.share_dialog);
        Window window = dialog.getWindow();
        // With a transparent background, bottom gravity and full width, the dialog shows as a
        // bottom sheet.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Each platform URL is read from the bean here, when the dialog is built. Changing those
        // URLs later does not affect an open dialog, but linkUrl is read only at the tap.
        bind(dialog, R.id.share_wechat, SHARE_MEDIA.WEIXIN, bean.getUrlWechat(), bean);
        bind(dialog, R.id.share_wechat_circle, SHARE_MEDIA.WEIXIN_CIRCLE, bean.getUrlFriend(), bean);
        bind(dialog, R.id.share_qq, SHARE_MEDIA.QQ, bean.getUrlQQ(), bean);
        bind(dialog, R.id.share_sina, SHARE_MEDIA.SINA, bean.getUrlWeibo(), bean);
        dialog.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A platform's own URL, when given, replaces the link.
     */
    private void bind(final Dialog dialog, int viewId, final SHARE_MEDIA platform, final String platformUrl,
                      final ShareBean bean) {
        dialog.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Example: urlWechat null and linkUrl L gives L; urlWechat W gives W, whatever
                // linkUrl holds.
                String url = TextUtils.isEmpty(platformUrl) ? bean.getLinkUrl() : platformUrl;
                shareWithIcon(platform, url, bean);
            }
        });
    }

    private void shareWithIcon(final SHARE_MEDIA platform, final String url, final ShareBean bean) {
        // With a bitmap set, the share goes at once using it. With no bitmap and a non-empty
        // iconUrl, the icon is loaded first. Otherwise iconResId is decoded, giving null when it
        // is 0.
        if (bean.getIconBitmap() == null && !TextUtils.isEmpty(bean.getIconUrl())) {
            // The share waits on this target; nothing is sent until the load succeeds or fails.
            iconTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    share(platform, url, bean, bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // A failed download falls back to the resource icon, which may be null.
                    share(platform, url, bean, resourceIcon(bean));
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // Picasso calls Target methods on the main thread, so share and its toasts run there.
            Picasso.with(activity).load(bean.getIconUrl()).into(iconTarget);
        } else {
            share(platform, url, bean, bean.getIconBitmap() != null ? bean.getIconBitmap() : resourceIcon(bean));
        }
    }

    /**
     * 0 is read as no resource. decodeResource can still return null for a resource it cannot
     * decode as a bitmap.
     */
    private Bitmap resourceIcon(ShareBean bean) {
        return bean.getIconResId() == 0 ? null : BitmapFactory.decodeResource(activity.getResources(), bean.getIconResId());
    }

    private void share(SHARE_MEDIA platform, String url, ShareBean bean, Bitmap icon) {
        // Drops the strong reference to the target once its result has arrived.
        iconTarget = null;
        // The title and content go as set; url is the link chosen in bind, and icon may be null.
        UMShareAPI.get(activity).share(activity, platform, bean.getTitle(), bean.getContent(), url, icon,
                new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Toast.makeText(activity, R.string.share_success, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        Toast.makeText(activity, R.string.share_failure, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
