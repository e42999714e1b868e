/*
 * Lets the resident replace the profile photo. ImageSourceActivity supplies an image, which is
 * decoded in a coroutine, previewed and kept in photo; Save then uploads it with
 * UploadAvatarRequest. The save button is enabled only while a bitmap is held and no upload is
 * running. On success the returned JSON becomes the app's session, and the activity finishes with
 * RESULT_OK.
 */
package com.garberen.android.ui.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.garberen.android.Application
import com.garberen.android.api.ApiRequest
import com.garberen.android.ui.sharedcomponents.ImageSourceActivity
import com.garberen.android.ui.views.LoadingOverlay
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.loadImage
import com.garberen.android.util.showSnackbar
import com.garberen.android.util.toast
import com.garberen.thefranklinjohnstongroup.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Changes the resident's profile photo: a photo taken or picked (ImageSourceActivity) is shown,
 * then saved to the account. The result is RESULT_OK once the new photo is saved.
 */
class ChangePhotoActivity : BaseActivity() {

    override val screenName: String = "Change Photo"

    /**
     * Main-thread scope for decoding the picked image; cancelled in onDestroy.
     */
    private val scope = MainScope()
    private lateinit var progressView: LoadingOverlay
    /**
     * The picked image waiting to be saved; null until one is decoded.
     */
    private var photo: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_photo)
        findViewById<Toolbar>(R.id.basicToolbar).setNavigationOnClickListener { finish() }

        progressView = LoadingOverlay(this)
        // The preview starts with the signed-in user's current avatar.
        findViewById<ImageView>(R.id.changePhotoPreview).loadImage(Application.getInstance().currentUser.avatarUrl)
        findViewById<View>(R.id.changePhotoChooseButton).setOnClickListener {
            startActivityForResult(ImageSourceActivity.newIntent(this), REQUEST_PHOTO)
        }
        findViewById<Button>(R.id.changePhotoSaveButton).apply {
            // Nothing to save until a photo is picked.
            isEnabled = false
            setOnClickListener { photo?.let { save(it) } }
        }
    }

    override fun onDestroy() {
        // Cancels a decode that is still running, so it can't touch the views of a destroyed
        // activity.
        scope.cancel()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK) {
            scope.launch {
                // If no bitmap comes back, the previous photo and the button state stay as they
                // were.
                val bitmap = ImageSourceActivity.getBitmapFromResults(this@ChangePhotoActivity, data) ?: return@launch
                photo = bitmap
                findViewById<ImageView>(R.id.changePhotoPreview).setImageBitmap(bitmap)
                findViewById<Button>(R.id.changePhotoSaveButton).isEnabled = true
            }
        }
    }

    private fun save(bitmap: Bitmap) {
        progressView.show()
        // Disabled during the upload so a second tap can't send it twice; re-enabled on failure.
        findViewById<Button>(R.id.changePhotoSaveButton).isEnabled = false
        UploadAvatarRequest(bitmap, object : ApiRequest.RequestCallback {
            override fun onSuccess(jsonResult: JSONObject) {
                progressView.hide()
                Application.getInstance().setSession(jsonResult)
                toast(R.string.change_photo_saved)
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(code: Int?, message: String?, failedRequest: ApiRequest, response: JSONObject?) {
                progressView.hide()
                findViewById<Button>(R.id.changePhotoSaveButton).isEnabled = true
                // The snackbar shows the API's message, and the save can be tried again.
                findViewById<View>(R.id.changePhotoPreview).showSnackbar(message)
            }
        }).execute()
    }

    companion object {
        private const val REQUEST_PHOTO = 922

        fun createIntent(context: Context): Intent = Intent(context, ChangePhotoActivity::class.java)
    }
}
