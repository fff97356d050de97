/*
 * Stand-in for the InMobi SDK (com.inmobi, served by no registry here); ad services are not
 * rebuilt. Told how initialization ended: a null error on success.
 */
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
