package com.garberen.android.ui.settings

import com.garberen.android.api.ApiRequest

/**
 * The resident's push-notification choices, one per kind of notification:
 * GET notification_settings answers {notification_settings: [{key, name, enabled}]}.
 */
class NotificationSettingsRequest(handler: ApiRequest.RequestCallback) :
        ApiRequest("notification_settings", HttpMethod.GET, 0L, handler)

/** Turns one kind of notification on or off: PUT notification_settings {key: enabled}, same answer. */
class SaveNotificationSettingRequest(key: String, enabled: Boolean, handler: ApiRequest.RequestCallback) :
        ApiRequest("notification_settings", HttpMethod.PUT, handler) {
    init {
        params.put(key, enabled)
    }
}
