package com.youth.banner;

/**
 * Stand-in for the banner library's BannerConfig, which no registry here serves: the style and
 * indicator-position values the app hands to Banner.
 */
public class BannerConfig {
    public static final int CIRCLE_INDICATOR = 1;
    public static final int CENTER = 6;
}
