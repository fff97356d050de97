/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served by Maven Central);
 * ad services are not rebuilt. A banner view of its AdSize, drawn as one solid colour: a load
 * for a non-empty ad unit id fills, one with an empty id fails, each answer on the main looper.
 * It keeps its last request and whether it is paused or destroyed, as the ad server sees them.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Extends a plain View painted one colour, unlike the SDK's AdView, which is a ViewGroup holding
 * the ad's own views.
 */
public class AdView extends View {
    private AdSize ad_size;
    private String ad_unit_id;
    private AdListener ad_listener;
    private AdRequest ad_request;
    private boolean paused = false;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(46, 125, 50));
    }

    public void setAdSize(AdSize size) {
        ad_size = size;
    }

    public AdSize getAdSize() {
        return ad_size;
    }

    public void setAdUnitId(String id) {
        ad_unit_id = id;
    }

    public void setAdListener(AdListener listener) {
        ad_listener = listener;
    }

    public AdRequest getAdRequest() {
        return ad_request;
    }

    public void loadAd(AdRequest request) {
        ad_request = request;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || ad_listener == null) return;
            if (ad_unit_id == null || ad_unit_id.isEmpty()) ad_listener.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id", "stand-in"));
            else ad_listener.onAdLoaded();
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ad_size == null) setMeasuredDimension(0, 0);
        else setMeasuredDimension(ad_size.getWidthInPixels(getContext()), ad_size.getHeightInPixels(getContext()));
    }
}
