/*
 * Lets a resident write a bulletin post on top of SubmitFormActivity, which receives the layout,
 * the two required inputs and the submit hook. The add-photo button starts ImageSourceActivity for
 * a result. A successful result is turned into a Bitmap inside a main-thread coroutine scope, kept
 * in photo and shown as a preview. submit sends CreateCommunityPostRequest with the subject, the
 * description and photo, which is null if no photo was picked. On success it flags the posts as
 * changed and goes back to the board.
 */
package com.garberen.android.ui.home.bulletin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import androidx.core.view.isVisible
import com.garberen.android.AppFlags
import com.garberen.android.api.community.CreateCommunityPostRequest
import com.garberen.android.ui.sharedcomponents.ImageSourceActivity
import com.garberen.android.util.SubmitFormActivity
import com.garberen.android.util.toast
import com.garberen.thefranklinjohnstongroup.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Writes a bulletin post: a subject, the text and, if the resident adds one, a photo. Once posted,
 * the board opens with the new post on it.
 */
class CreateCommunityPostActivity : SubmitFormActivity() {

    override val screenName: String = "Create Bulletin Post"

    /**
     * Tied to this screen: onDestroy cancels it, so a photo load that is still pending stops with
     * the activity.
     */
    private val scope = MainScope()
    private var photo: Bitmap? = null

    /**
     * Requires both subject and description to be non-empty; the photo is optional.
     */
    override val canSubmit: Boolean
        get() = text(R.id.createPostSubjectInput).isNotEmpty() && text(R.id.createPostDescriptionInput).isNotEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFormContentView(R.layout.activity_create_community_post, R.id.createPostSubjectInput, R.id.createPostDescriptionInput)
        findViewById<android.view.View>(R.id.createPostAddPhotoButton).setOnClickListener {
            startActivityForResult(ImageSourceActivity.newIntent(this), REQUEST_PHOTO)
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK) {
            scope.launch {
                // A null bitmap leaves any earlier photo and its preview in place.
                val bitmap = ImageSourceActivity.getBitmapFromResults(this@CreateCommunityPostActivity, data) ?: return@launch
                photo = bitmap
                findViewById<ImageView>(R.id.createPostPhotoPreview).apply {
                    setImageBitmap(bitmap)
                    isVisible = true
                }
            }
        }
    }

    override fun submit() {
        // The trailing lambda builds the request with the callback that send supplies (it); on
        // success the board is reopened through its CLEAR_TOP intent and this screen finishes.
        send(R.id.createPostSubjectInput, onSent = {
            AppFlags.setCommunityPostsChanged(true)
            toast(R.string.msg_community_post_created)
            startActivity(BulletinActivity.newIntent(this))
            finish()
        }) { CreateCommunityPostRequest(text(R.id.createPostSubjectInput), text(R.id.createPostDescriptionInput), photo, it) }
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the result of the photo picker.
         */
        private const val REQUEST_PHOTO = 921

        fun createIntent(context: Context): Intent = Intent(context, CreateCommunityPostActivity::class.java)
    }
}
