package com.garberen.android.api.community

import android.graphics.Bitmap
import android.util.Base64
import com.garberen.android.api.ApiRequest
import java.io.ByteArrayOutputStream

/**
 * A new bulletin post: subject, text and an optional photo (sent as base64 JPEG); answers
 * {community_post}.
 */
class CreateCommunityPostRequest(
    subject: String,
    description: String,
    photo: Bitmap?,
    handler: ApiRequest.RequestCallback
) : ApiRequest("community_posts", HttpMethod.POST, handler) {
    init {
        params.put("subject", subject)
        params.put("description", description)
        if (photo != null) {
            val jpeg = ByteArrayOutputStream()
            photo.compress(Bitmap.CompressFormat.JPEG, 85, jpeg)
            params.put("photo", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP))
        }
    }
}
