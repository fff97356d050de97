/*
 * Stand-in for the Vungle SDK (com.vungle.warren, served by no registry here); ad services are not
 * rebuilt. Told how a placement's load ended.
 */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface LoadAdCallback {
    void onAdLoad(String placement_id);

    void onError(String placement_id, VungleException exception);
}
