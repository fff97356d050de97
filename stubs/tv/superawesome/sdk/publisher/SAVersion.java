/*
 * Stand-in for the SuperAwesome SDK (tv.superawesome.sdk.publisher, served by no registry here);
 * ad services are not rebuilt. The SDK's version.
 */
package tv.superawesome.sdk.publisher;

public class SAVersion {
    public static String getSDKVersion(String plugin_name) {
        return "stand-in";
    }
}
