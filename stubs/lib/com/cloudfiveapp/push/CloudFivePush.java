/*
 * Stand-in for the CloudFive push SDK (not served by any registry): the receiver the app
 * configures and the registration that services.PushRegistrar calls. A device registers under a
 * user identifier; no push service is reached, so the registration is only kept here, and a push
 * "arrives" when something hands its payload to deliver().
 */
package com.cloudfiveapp.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class CloudFivePush {
    private static String userIdentifier;
    private static PushMessageReceiver receiver;

    private CloudFivePush() {
    }

    /** Sets what incoming pushes are handed to. */
    public static void configure(Context context, PushMessageReceiver pushMessageReceiver) {
        receiver = pushMessageReceiver;
    }

    /** A push reaches the device: its payload goes to the configured receiver, if any. */
    public static void deliver(Bundle payload) {
        if (receiver != null) {
            receiver.onPushMessageReceived(new Intent().putExtras(payload));
        }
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
