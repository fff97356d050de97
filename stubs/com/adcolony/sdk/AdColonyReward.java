/*
 * Stand-in for the AdColony SDK (com.adcolony.sdk, served by no registry here); ad services are
 * not rebuilt. The reward of a rewarded zone's ad.
 */
package com.adcolony.sdk;

/**
 * Empty here; AdColony's reward carries its name, amount and zone.
 */
public class AdColonyReward {
}
