/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served by Maven Central);
 * ad services are not rebuilt. An error with its message.
 */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    /**
     * The code and domain are dropped here, unlike the SDK's AdError.
     */
    public AdError(int code, String message, String domain) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
