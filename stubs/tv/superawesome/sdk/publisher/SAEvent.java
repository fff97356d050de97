/*
 * Stand-in for the SuperAwesome SDK (tv.superawesome.sdk.publisher, served by no registry here);
 * ad services are not rebuilt. The events an ad reports.
 */
package tv.superawesome.sdk.publisher;

public enum SAEvent {
    adLoaded, adEmpty, adFailedToLoad, adShown, adFailedToShow, adClicked, adEnded, adClosed
}
