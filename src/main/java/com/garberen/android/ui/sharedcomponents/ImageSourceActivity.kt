/*
 * Lets the user pick an image from the camera or the gallery and hands the choice back to the
 * calling activity, which then turns it into a bitmap. The caller starts it with newIntent.
 * onCreate shows a bottom sheet, and each button asks for the needed permission before launching
 * the camera or the picker. onActivityResult puts either the captured File or the picked Uri into
 * the result intent and finishes. The caller then passes that intent to getBitmapFromResults from
 * a coroutine. photoFile is the only state, and it is saved and restored across recreation so a
 * capture that is still running can finish.
 */
package com.garberen.android.ui.sharedcomponents

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.PackageUtils
import com.garberen.android.util.correctImageOrientation
import com.garberen.android.util.decodeSampledBitmap
import com.garberen.android.util.toast
import com.garberen.thefranklinjohnstongroup.BuildConfig
import com.garberen.thefranklinjohnstongroup.R

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Launches the intent to choose an image source, and returns the result back to the calling
 * Activity. Use [getBitmapFromResults] to read the result data. The result data object is a
 * [Bitmap]. Tracking is disabled for this activity.
 */

class ImageSourceActivity : BaseActivity() {

    /**
     * Left empty because isTrackingEnabled is false for this screen.
     */
    override val screenName: String = ""

    companion object {

        /**
         * Bundle key under which photoFile survives recreation while the camera app is in front.
         */
        private const val STATE_KEY_PHOTO_FILE = "STATE_KEY_PHOTO_FILE"

        /**
         * Result extras keys; exactly one is set on a successful result, and getBitmapFromResults
         * branches on which one is present.
         */
        private const val RESULT_DATA_FILE = "RESULT_DATA_FILE"
        private const val RESULT_DATA_URI = "RESULT_DATA_URI"

        /**
         * Permission request codes, matched in onRequestPermissionsResult; they only need to
         * differ from each other.
         */
        private const val PERMISSION_REQUEST_CAMERA = 279
        private const val PERMISSION_REQUEST_PHOTOS = 280

        /**
         * Activity request codes, matched in onActivityResult; the else branch there handles any
         * other code.
         */
        private const val REQUEST_CAMERA_CAPTURE = 920
        private const val REQUEST_GALLERY_PICK = 921

        /**
         * Paired with the finish override so that neither opening nor closing this screen
         * animates, and it never appears as its own recents entry.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, ImageSourceActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        }

        /**
         * Given the intent received in [Activity.onActivityResult] for this request, returns
         * an image [Bitmap] if an image was selected.
         * @param context A context to use to access the content resolver.
         * @param data An intent created from [ImageSourceActivity].
         */
        suspend fun getBitmapFromResults(context: Context, data: Intent?): Bitmap? {
            // A null intent or one with no extras means nothing was chosen, for example after
            // RESULT_CANCELED.
            val extras = data?.extras ?: return null
            return when {
                // Catches results from camera launch
                extras.containsKey(RESULT_DATA_FILE) -> {
                    // The camera branch uses up the file: it corrects the orientation in place,
                    // decodes with a 1000 by 1000 target, then deletes the photo. Read each result
                    // only once.
                    withContext(Dispatchers.IO) {
                        (extras.getSerializable(RESULT_DATA_FILE) as? File)?.let { result ->
                            correctImageOrientation(result)
                            val resultBitmap = decodeSampledBitmap(result, 1000, 1000)
                            // The bitmap is already in memory, so deleting the photo here loses
                            // nothing.
                            result.delete()    // remove original file
                            resultBitmap
                        }
                    }
                }
                // Catches results from gallery intent
                extras.containsKey(RESULT_DATA_URI) -> {
                    // The picked image is copied through the content resolver to a temp file and
                    // sampled like a camera photo. If openInputStream returns null, the result is null.
                    withContext(Dispatchers.Default) {
                        (extras.getParcelable<Parcelable>(RESULT_DATA_URI) as? Uri)?.let { uri ->
                            context.contentResolver.openInputStream(uri)?.use { stream ->
                                val file = File.createTempFile("picked", null, context.cacheDir)
                                // The stream is copied into a cache file because
                                // decodeSampledBitmap takes a File, not a Uri; also returns the
                                // bitmap after the temp copy is removed.
                                file.outputStream().use { stream.copyTo(it) }
                                decodeSampledBitmap(file, 1000, 1000).also { file.delete() }
                            }
                        }
                    }
                }
                // Catches unknown cases
                else -> null
            }
        }

    }

    override val isTrackingEnabled: Boolean get() {
        return false
    }

    override fun finish() {
        super.finish()

        // Doesn't animate the activity's closing
        overridePendingTransition(0, 0)
    }

    /**
     * Set only by launchCamera, so a non-null value means a camera capture is in progress. It is
     * persisted in onSaveInstanceState.
     */
    private var photoFile: File? = null

    /**
     * Create a temp file that will be used to store the results of the camera launch.
     */
    @SuppressLint("SimpleDateFormat")
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // Photos go under the app's private files dir in a "photos" folder, which FileProvider
        // must expose. createTempFile adds random digits between the "JPEG_yyyyMMdd_HHmmss_"
        // prefix and ".jpg", so two captures in the same second still get distinct names.
        val storageDir = File(filesDir, "photos")
        storageDir.mkdirs()
        return File.createTempFile(
            "JPEG_${timeStamp}_",
            ".jpg",
            storageDir
        )
    }

    /**
     * The first call without the permission only requests it and returns;
     * onRequestPermissionsResult calls this again once it is granted.
     */
    private fun launchCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                PERMISSION_REQUEST_CAMERA)
            return
        }
        // A failure to create the file is logged and turned into null, so the check below handles
        // both outcomes the same way.
        photoFile = try {
            createImageFile()
        } catch (ex: IOException) {
            Timber.e(ex)
            null
        }

        if (photoFile == null) {
            toast(R.string.error_launching_camera)
            finish()
            return
        }
        // The camera app gets a content Uri from the provider with authority applicationId +
        // ".fileprovider" instead of a raw path, and writes the full-size photo to it.
        val photoURI: Uri = FileProvider.getUriForFile(
            this,
            BuildConfig.APPLICATION_ID + ".fileprovider",
            photoFile!!
        )
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
            photoURI)
        // With no app that handles ACTION_IMAGE_CAPTURE, the user gets a toast and the activity
        // closes; the empty temp file stays behind.
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, REQUEST_CAMERA_CAPTURE)
        } else {
            toast(R.string.error_no_camera_to_open)
            finish()
        }
    }

    /**
     * Works like launchCamera: request the permission and return, or start ACTION_PICK for any
     * image type.
     */
    private fun launchGallery() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                PERMISSION_REQUEST_PHOTOS)
            return
        }
        val intent = Intent().setType("image/*").setAction(Intent.ACTION_PICK)
        startActivityForResult(intent, REQUEST_GALLERY_PICK)
    }

    /**
     * If resultCode is not RESULT_OK, no setResult runs and the caller gets the default
     * RESULT_CANCELED.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CAMERA_CAPTURE -> {
                // Camera capture image activity
                if (resultCode == Activity.RESULT_OK) {
                    val file = photoFile
                    // Some camera apps report RESULT_OK without writing anything, so an empty file
                    // is reported as canceled, not as a photo.
                    if (file != null && file.length() > 0L) {
                        setResult(Activity.RESULT_OK, Intent()
                            .putExtra(RESULT_DATA_FILE, file))
                    } else {
                        setResult(Activity.RESULT_CANCELED)
                    }
                }
                // The temp file of a capture that brought no photo is removed.
                if (resultCode != Activity.RESULT_OK || photoFile?.length() == 0L) photoFile?.delete()
            }

            REQUEST_GALLERY_PICK -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The picked content Uri is passed through unchanged; getBitmapFromResults
                    // reads it with the caller's context.
                    val uri = data?.data
                    if (uri != null) {
                        setResult(Activity.RESULT_OK, Intent()
                            .putExtra(RESULT_DATA_URI, uri))
                    } else {
                        setResult(Activity.RESULT_CANCELED)
                    }
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }

        // Every result, matched or not, ends this screen, so the caller gets its result straight
        // away.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation, for example when the process died while the camera was open, the
        // restored file lets onActivityResult still find the photo.
        if (savedInstanceState != null) {
            photoFile = savedInstanceState.getSerializable(STATE_KEY_PHOTO_FILE) as? File
        }

        // A capture is in progress, so the pick dialog must not be shown again; this screen only
        // waits for onActivityResult.
        if (photoFile != null) {
            return
        }

        val pickDialog = PickImageSourceBottomSheetDialogFragment.newInstance()
        pickDialog.show(supportFragmentManager, "PICK_IMAGE")
        // The first lambda runs for the camera choice and the second for the gallery.
        pickDialog.setCallbacks({ launchCamera() }) { launchGallery() }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // An interrupted request returns empty arrays and ends the activity with no image.
        if (grantResults.isEmpty()) return finish()
        // Only one permission is requested each time, so index 0 is the only entry checked.
        when (requestCode) {
            PERMISSION_REQUEST_CAMERA -> {
                val permission = permissions[0]
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // After a denial, false from shouldShowRequestPermissionRationale means the
                    // system will no longer show the prompt, so the only way forward is the app
                    // settings screen.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        MaterialDialog(this).show {
                            title(R.string.dialog_permission_denied)
                            message(R.string.dialog_permission_open_settings_to_grant)
                            positiveButton(R.string.open_settings) {
                                startActivity(PackageUtils.getAppSettingsIntent(this@ImageSourceActivity))
                            }
                            negativeButton(R.string.cancel)
                            // Any way of closing the dialog, including the settings button, ends
                            // the activity with no image.
                            setOnDismissListener {
                                finish()
                            }
                        }
                    } else {
                        MaterialDialog(this).show {
                            title(R.string.dialog_permission_denied)
                            message(R.string.dialog_permission_camera_required)
                            positiveButton(R.string.ok)
                            setOnDismissListener {
                                finish()
                            }
                        }
                    }
                } else {
                    // Granted: call again, and this time the permission check passes and the
                    // camera opens.
                    launchCamera()
                }
            }

            // Same flow as the camera case, with the gallery message and launchGallery on grant.
            PERMISSION_REQUEST_PHOTOS -> {
                val permission = permissions[0]
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        MaterialDialog(this).show {
                            title(R.string.dialog_permission_denied)
                            message(R.string.dialog_permission_open_settings_to_grant)
                            positiveButton(R.string.open_settings) {
                                startActivity(PackageUtils.getAppSettingsIntent(this@ImageSourceActivity))
                            }
                            negativeButton(R.string.cancel)
                            setOnDismissListener {
                                finish()
                            }
                        }
                    } else {
                        MaterialDialog(this).show {
                            title(R.string.dialog_permission_denied)
                            message(R.string.image_picker_permission)
                            positiveButton(R.string.ok)
                            setOnDismissListener {
                                finish()
                            }
                        }
                    }
                } else {
                    launchGallery()
                }
            }

            else -> {
                // Unknown request codes end the screen before passing on to the base handler.
                finish()
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * photoFile may be null here when no capture has started; onCreate then shows the pick dialog
     * again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable(STATE_KEY_PHOTO_FILE, photoFile)
        super.onSaveInstanceState(outState)
    }

}
