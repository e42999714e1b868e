/*
 * Turns a file-scheme Uri into a File from its path, throwing IllegalArgumentException for any
 * other scheme or a null path.
 */
package uri.files

import android.net.Uri
import java.io.File

fun Uri.toFile(): File {
    if (scheme != "file") {
        throw IllegalArgumentException("Uri lacks 'file' scheme: $this")
    }

    val uriPath = this.path ?: throw IllegalArgumentException("Uri path is null: $this")

    return File(uriPath)
}
