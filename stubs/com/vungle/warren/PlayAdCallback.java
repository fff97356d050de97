/*
 * Stand-in for the Vungle SDK (com.vungle.warren, served by no registry here); ad services are not
 * rebuilt. Told how a play went.
 */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface PlayAdCallback {
    void onAdStart(String placement_id);

    void onAdViewed(String placement_id);

    void onAdEnd(String placement_id);

    void onAdEnd(String placement_id, boolean completed, boolean cta_clicked);

    void onAdClick(String placement_id);

    void onAdRewarded(String placement_id);

    void onAdLeftApplication(String placement_id);

    void creativeId(String creative_id);

    void onError(String placement_id, VungleException exception);
}
