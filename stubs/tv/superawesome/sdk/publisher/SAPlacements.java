/*
 * Stand-in for the SuperAwesome SDK (tv.superawesome.sdk.publisher, served by no registry here);
 * ad services are not rebuilt. The ads of one kind per placement: a load for a positive
 * placement id fills, any other fails; an ad is available until played; play runs it through
 * (shown, ended unless the viewer closes a video early, closed). Each event comes on the main
 * looper. The test and parental gate modes are kept as set.
 */
package tv.superawesome.sdk.publisher;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

class SAPlacements {
    private final Set<Integer> available = new HashSet<>();
    SAInterface listener;
    boolean test_mode = false;
    boolean parental_gate = false;

    private void send(int placement_id, SAEvent event) {
        if (listener != null) listener.onEvent(placement_id, event);
    }

    boolean hasAdAvailable(int placement_id) {
        return available.contains(placement_id);
    }

    void load(final int placement_id) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // A positive id always fills here, so adEmpty is never sent, whereas the SDK sends it
            // when no ad is found.
            if (placement_id <= 0) {
                send(placement_id, SAEvent.adFailedToLoad);
                return;
            }
            available.add(placement_id);
            send(placement_id, SAEvent.adLoaded);
        });
    }

    void play(final int placement_id, final boolean video, final boolean closed_early) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!available.remove(placement_id)) {
                send(placement_id, SAEvent.adFailedToShow);
                return;
            }
            send(placement_id, SAEvent.adShown);
            if (video && !closed_early) send(placement_id, SAEvent.adEnded);
            send(placement_id, SAEvent.adClosed);
        });
    }
}
