package com.garberen.android.services

import com.cloudfiveapp.push.CloudFivePush
import com.garberen.android.Application

/**
 * Registers this device for the signed-in resident's push notifications.
 */
object PushRegistrar {
    @JvmStatic
    fun register() {
        val user = Application.getInstance().currentUser ?: return
        CloudFivePush.register(Application.getAppContext(), user.id)
    }
}
