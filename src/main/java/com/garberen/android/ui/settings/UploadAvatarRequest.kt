package com.garberen.android.ui.settings

import android.graphics.Bitmap
import android.util.Base64
import com.garberen.android.api.ApiRequest
import java.io.ByteArrayOutputStream

/**
 * Replaces the resident's profile photo (sent as base64 JPEG): POST users/current/avatar answers
 * the session JSON {user, building} with the new avatar_url.
 */
class UploadAvatarRequest(photo: Bitmap, handler: ApiRequest.RequestCallback) :
        ApiRequest("users/current/avatar", HttpMethod.POST, handler) {
    init {
        val jpeg = ByteArrayOutputStream()
        photo.compress(Bitmap.CompressFormat.JPEG, 85, jpeg)
        params.put("avatar", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP))
    }
}
