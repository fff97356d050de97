/*
 * Stand-in for the InMobi SDK (com.inmobi, served by no registry here); ad services are not
 * rebuilt. What is known of a filled ad.
 */
package com.inmobi.ads;

public class AdMetaInfo {
}
