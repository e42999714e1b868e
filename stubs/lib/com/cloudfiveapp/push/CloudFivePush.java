/*
 * Stand-in for the CloudFive push SDK (not served by any registry): just the registration that
 * services.PushRegistrar calls. A device registers under a user identifier; no push service is
 * reached, so the registration is only kept here.
 */
package com.cloudfiveapp.push;

import android.content.Context;

public final class CloudFivePush {
    private static String userIdentifier;

    private CloudFivePush() {
    }

    /** Registers this device for pushes addressed to the user identifier. */
    public static void register(Context context, String userIdentifier) {
        CloudFivePush.userIdentifier = userIdentifier;
    }

    /** The identifier of the last registration, or null. */
    public static String getUserIdentifier() {
        return userIdentifier;
    }
}
