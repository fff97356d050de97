/*
 * Stand-in for the AppLovin SDK (com.applovin, served by no registry here); ad services are not
 * rebuilt. The configuration handed over after initialization.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
