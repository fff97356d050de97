/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served by Maven Central);
 * ad services are not rebuilt. A banner size in dp, and in pixels from the display density; the
 * SMART_BANNER and FLUID markers take the screen's width and a height by the screen's height
 * (32, 50 or 90 dp).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    public static final AdSize BANNER = new AdSize(320, 50, "BANNER");
    public static final AdSize LARGE_BANNER = new AdSize(320, 100, "LARGE_BANNER");
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "MEDIUM_RECTANGLE");
    public static final AdSize FULL_BANNER = new AdSize(468, 60, "FULL_BANNER");
    public static final AdSize LEADERBOARD = new AdSize(728, 90, "LEADERBOARD");
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT, "SMART_BANNER");
    public static final AdSize FLUID = new AdSize(-3, -4, "FLUID");

    private final int width;
    private final int height;
    private final String name;

    private AdSize(int width, int height, String name) {
        this.width = width;
        this.height = height;
        this.name = name;
    }

    public AdSize(int width, int height) {
        this(width, height, width + "x" + height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return width < 0 ? metrics.widthPixels : Math.round(width * metrics.density);
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (height >= 0) return Math.round(height * metrics.density);
        float screen_height = metrics.heightPixels / metrics.density;
        int dp = screen_height <= 400 ? 32 : screen_height <= 720 ? 50 : 90;
        return Math.round(dp * metrics.density);
    }

    @Override
    public String toString() {
        return name;
    }
}
