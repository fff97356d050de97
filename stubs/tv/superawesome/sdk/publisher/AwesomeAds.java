/*
 * Stand-in for the SuperAwesome SDK (tv.superawesome.sdk.publisher, served by no registry here);
 * ad services are not rebuilt. Initialization.
 */
package tv.superawesome.sdk.publisher;

import android.app.Application;

public class AwesomeAds {
    /**
     * Does nothing here; the SDK sets itself up for the application.
     */
    public static void init(Application application, boolean logging) {
    }
}
