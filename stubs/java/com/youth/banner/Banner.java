package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import java.util.List;

/**
 * Stand-in for the banner library's Banner view, which no registry here serves. Written from the
 * app's home and new-house screens: it shows one image at a time in an ImageView, through the
 * app's ImageLoader, and with auto-play on turns to the next image after the delay (a View post,
 * so turning waits while the banner is off the window).
 */
public class Banner extends FrameLayout {
    private final ImageView imageView;
    private ImageLoader imageLoader;
    private List<?> images;
    private int delayTime = 2000;
    private boolean autoPlay;
    private int current;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            current = (current + 1) % images.size();
            imageLoader.displayImage(getContext(), images.get(current), imageView);
            postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // No indicator, style or page-turn animation is drawn, so these three settings change nothing.
    public void setBannerStyle(int bannerStyle) {
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setBannerAnimation(Transformer transformer) {
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setIndicatorGravity(int indicatorGravity) {
    }

    public Banner setImages(List<?> images) {
        this.images = images;
        return this;
    }

    /** Shows the first image and, with auto-play on and more than one image, starts turning. */
    public void start() {
        removeCallbacks(turn);
        current = 0;
        if (images == null || images.isEmpty()) {
            return;
        }
        imageLoader.displayImage(getContext(), images.get(0), imageView);
        if (autoPlay && images.size() > 1) {
            postDelayed(turn, delayTime);
        }
    }
}
