/*
 * A plain mutable holder that a screen fills and hands to ShareHelper. ShareHelper reads it when a
 * share target is tapped. A non-empty per-platform URL replaces linkUrl. The icon comes from
 * iconBitmap, else a Picasso load of iconUrl, else a decode of iconResId.
 */
package com.drabera.share;

import android.graphics.Bitmap;

/**
 * What a share sends: title, content, link (with optional per-platform links), QR code and the
 * icon as a bitmap, a URL or a resource id (in that order of preference).
 */
public class ShareBean {

    /**
     * Passed unchanged to the share call as its title.
     */
    private String title;
    /**
     * Passed unchanged to the share call as its text.
     */
    private String content;
    /**
     * Used for any platform whose own URL below is null or empty; it is read when a button is
     * tapped.
     */
    private String linkUrl;
    private String qrCodeUrl;
    /**
     * Used for SHARE_MEDIA.WEIXIN.
     */
    private String urlWechat;
    /**
     * Used for SHARE_MEDIA.WEIXIN_CIRCLE.
     */
    private String urlFriend;
    /**
     * Used for SHARE_MEDIA.QQ.
     */
    private String urlQQ;
    /**
     * Used for SHARE_MEDIA.SINA.
     */
    private String urlWeibo;
    /**
     * 0 means no resource icon; with no bitmap and no usable URL the share then goes without an
     * icon.
     */
    private int iconResId;
    /**
     * Loaded only when iconBitmap is null; if the load fails, iconResId is decoded instead.
     */
    private String iconUrl;
    private Bitmap iconBitmap;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public String getUrlWechat() {
        return urlWechat;
    }

    public void setUrlWechat(String urlWechat) {
        this.urlWechat = urlWechat;
    }

    public String getUrlFriend() {
        return urlFriend;
    }

    public void setUrlFriend(String urlFriend) {
        this.urlFriend = urlFriend;
    }

    public String getUrlQQ() {
        return urlQQ;
    }

    public void setUrlQQ(String urlQQ) {
        this.urlQQ = urlQQ;
    }

    public String getUrlWeibo() {
        return urlWeibo;
    }

    public void setUrlWeibo(String urlWeibo) {
        this.urlWeibo = urlWeibo;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }
}
