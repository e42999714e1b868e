/*
 * Compresses a Bitmap to PNG bytes in memory and wraps them in an OkHttp request body with a
 * generic binary media type.
 */
package com.garberen.android.util

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

object BitmapRequestBodies {

    fun toRequestBody(bitmap: Bitmap): RequestBody {
        val ostream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream)
        val body = RequestBody.create(
            "application/octet-stream".toMediaTypeOrNull(),
            ostream.toByteArray()
        )
        ostream.close()
        return body
    }
}
