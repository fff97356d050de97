/*
 * Stand-in for the InMobi SDK (com.inmobi, served by no registry here); ad services are not
 * rebuilt. Why a load failed.
 */
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    private final String message;

    public InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
