package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the share SDK's UMImage, which no registry here serves: the thumbnail of a shared
 * link, from a drawable id or an image URL. Android's share sheet takes only the text, so the
 * image is kept but not sent.
 */
public class UMImage {
    public enum CompressStyle {
        SCALE
    }

    public CompressStyle compressStyle;
    private final Object source;

    public UMImage(Context context, int drawableId) {
        source = drawableId;
    }

    public UMImage(Context context, String url) {
        source = url;
    }
}
