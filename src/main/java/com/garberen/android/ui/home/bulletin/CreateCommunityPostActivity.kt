package com.garberen.android.ui.home.bulletin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import com.garberen.android.AppFlags
import com.garberen.android.api.ApiRequest
import com.garberen.android.api.community.CreateCommunityPostRequest
import com.garberen.android.ui.sharedcomponents.ImageSourceActivity
import com.garberen.android.ui.views.LoadingOverlay
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.showSnackbar
import com.garberen.android.util.toast
import com.garberen.thefranklinjohnstongroup.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Writes a bulletin post: a subject, the text and, if the resident adds one, a photo. Once posted,
 * the board opens with the new post on it.
 */
class CreateCommunityPostActivity : BaseActivity() {

    override val screenName: String = "Create Bulletin Post"

    private val scope = MainScope()
    private lateinit var progressView: LoadingOverlay
    private var submitMenuItem: MenuItem? = null
    private var photo: Bitmap? = null

    private val subject: String
        get() = findViewById<EditText>(R.id.createPostSubjectInput).text.toString().trim()

    private val description: String
        get() = findViewById<EditText>(R.id.createPostDescriptionInput).text.toString().trim()

    private val canSubmit: Boolean
        get() = subject.isNotEmpty() && description.isNotEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_community_post)
        setSupportActionBar(findViewById<Toolbar>(R.id.basicToolbar))

        progressView = LoadingOverlay(this)
        findViewById<EditText>(R.id.createPostSubjectInput).doAfterTextChanged { submitMenuItem?.isEnabled = canSubmit }
        findViewById<EditText>(R.id.createPostDescriptionInput).doAfterTextChanged { submitMenuItem?.isEnabled = canSubmit }
        findViewById<android.view.View>(R.id.createPostAddPhotoButton).setOnClickListener {
            startActivityForResult(ImageSourceActivity.newIntent(this), REQUEST_PHOTO)
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_new_message, menu)
        submitMenuItem = menu.findItem(R.id.action_submit).apply { isEnabled = canSubmit }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_cancel -> finish()
            R.id.action_submit -> if (canSubmit) submitPost()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK) {
            scope.launch {
                val bitmap = ImageSourceActivity.getBitmapFromResults(this@CreateCommunityPostActivity, data) ?: return@launch
                photo = bitmap
                findViewById<ImageView>(R.id.createPostPhotoPreview).apply {
                    setImageBitmap(bitmap)
                    isVisible = true
                }
            }
        }
    }

    private fun submitPost() {
        progressView.show()
        submitMenuItem?.isEnabled = false
        CreateCommunityPostRequest(subject, description, photo, object : ApiRequest.RequestCallback {
            override fun onSuccess(jsonResult: JSONObject) {
                progressView.hide()
                AppFlags.setCommunityPostsChanged(true)
                toast(R.string.msg_community_post_created)
                startActivity(BulletinActivity.newIntent(this@CreateCommunityPostActivity))
                finish()
            }

            override fun onFailure(code: Int?, message: String?, failedRequest: ApiRequest, response: JSONObject?) {
                progressView.hide()
                submitMenuItem?.isEnabled = true
                findViewById<EditText>(R.id.createPostSubjectInput).showSnackbar(message)
            }
        }).execute()
    }

    companion object {
        private const val REQUEST_PHOTO = 921

        fun createIntent(context: Context): Intent = Intent(context, CreateCommunityPostActivity::class.java)
    }
}
