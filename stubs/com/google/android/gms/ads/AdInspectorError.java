/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served by Maven Central);
 * ad services are not rebuilt. An error of the ad inspector.
 */
package com.google.android.gms.ads;

public class AdInspectorError extends AdError {
    public AdInspectorError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
