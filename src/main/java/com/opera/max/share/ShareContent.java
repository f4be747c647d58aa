/*
 * Holds what is shared: a title, texts, a page URL, optional bitmaps, and a set of target tags
 * that ShareHelper uses to route it. Text setters turn null into an empty string. Bitmaps are
 * released through recycleImages.
 */
package com.opera.max.share;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;

public class ShareContent {
    private final ArrayList<String> tags = new ArrayList<String>();
    private static final String TAG = ShareContent.class.getSimpleName();
    private String title = "";
    private String text = "";
    private String longText = "";
    private String shortText = "";
    private String pageUrl = "";
    private Bitmap thumbnail;
    private Bitmap image;

    private ShareContent() {
    }

    public static ShareContent create() {
        return new ShareContent();
    }

    @Override
    public String toString() {
        return "title:" + this.title + ", text:" + this.text + ", pageUrl:" + this.pageUrl;
    }

    /**
     * Recycles each bitmap and drops the reference, so a second call does nothing. Any other
     * holder of the same Bitmap object can no longer draw it.
     */
    public final void recycleImages() {
        if (this.thumbnail != null) {
            this.thumbnail.recycle();
            this.thumbnail = null;
        }

        if (this.image != null) {
            this.image.recycle();
            this.image = null;
        }
    }

    public final String getTitle() {
        return title;
    }

    public final String getText() {
        return this.text;
    }

    public final String getShortText() {
        return this.shortText;
    }

    public final String getPageUrl() {
        return this.pageUrl;
    }

    public final Bitmap getImage() {
        return this.image;
    }

    public final void setTitle(String title) {
        this.title = title != null ? title : "";
    }

    public final void setText(String text) {
        this.text = text != null ? text : "";
    }

    public final void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl != null ? pageUrl : "";
    }

    public final void setImage(Bitmap image) {
        this.image = image;
    }

    /**
     * Returns the live list, so changes made through it bypass the checks in addTag.
     */
    public final ArrayList<String> getTags() {
        return this.tags;
    }

    /**
     * Ignores null or empty tags and duplicates, keeping the list an ordered set.
     */
    public final void addTag(String target) {
        if (!TextUtils.isEmpty(target) && this.tags.contains(target) == false) {
            this.tags.add(target);
        }
    }
}
