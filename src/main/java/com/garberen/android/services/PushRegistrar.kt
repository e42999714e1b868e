/*
 * Configures CloudFivePush with a handler for incoming pushes, then registers the device under the
 * current user's id. With no signed-in user it returns before either call.
 */
package com.garberen.android.services

import com.cloudfiveapp.push.CloudFivePush
import com.garberen.android.Application
import com.garberen.android.push.PushNotificationHandler

/**
 * Registers this device for the signed-in resident's push notifications.
 */
object PushRegistrar {
    @JvmStatic
    fun register() {
        val user = Application.getInstance().currentUser ?: return
        CloudFivePush.configure(Application.getAppContext(), PushNotificationHandler(Application.getAppContext()))
        CloudFivePush.register(Application.getAppContext(), user.id)
    }
}
