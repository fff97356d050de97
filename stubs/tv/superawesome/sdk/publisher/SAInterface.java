/*
 * Stand-in for the SuperAwesome SDK (tv.superawesome.sdk.publisher, served by no registry here);
 * ad services are not rebuilt. Told of a placement's events.
 */
package tv.superawesome.sdk.publisher;

public interface SAInterface {
    void onEvent(int placement_id, SAEvent event);
}
