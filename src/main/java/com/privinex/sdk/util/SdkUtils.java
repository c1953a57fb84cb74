package com.privinex.sdk.util;

/**
 * Helpers shared by the SDK's screens.
 */
public class SdkUtils
{
    private static final String SDK_NAME = "OffersSdk";

    /**
     * Log tags of the SDK carry its name, so its lines can be told apart from the app's.
     */
    public static String prefixWithSdkName(String tag)
    {
        // For example, "Support" becomes "OffersSdk_Support".
        return SDK_NAME + "_" + tag;
    }
}
