/*
 * Exposes a native module to React Native that opens a document-capture activity and returns the
 * captured picture to JavaScript through a promise. A `start` call checks the options, stores the
 * promise and the document type, builds the job settings as JSON and launches the capture activity
 * for a result. The activity event listener registered at construction picks up that result by its
 * request code. It then resolves the stored promise with a base64 JPEG data URI, resolves it with
 * null on cancel, or rejects it. `docType` and `mPromise` carry state from `start` to the later
 * result callback, so `setConfiguration` has to run before the job settings are built.
 */
package com.garberen.android.misnap

import android.app.Activity
import android.content.Intent
import android.util.Base64
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.lanlazo.misnap.misnapworkflow_UX2.MiSnapWorkflowActivity_UX2
import org.json.JSONException
import org.json.JSONObject

class MiSnapModule constructor(context: ReactApplicationContext):
    ReactContextBaseJavaModule(context) {

    companion object {
        private const val MODULE_NAME = "MiSnap"
        private const val RESULT_OK = Activity.RESULT_OK
        private const val RESULT_CANCELED = Activity.RESULT_CANCELED
        private const val CHECK_FRONT = "CheckFront"
        private const val CHECK_BACK = "CheckBack"
        private const val KEY_DOC_TYPE = "docType"
        private const val KEY_IMAGE_QUALITY = "imageQuality"
        /**
         * Every activity result in the React context reaches the listener, so this code is how it
         * tells its own capture result apart from the rest.
         */
        private const val CHECKSCAN_REQUEST_CODE: Int = 30121

        /**
         * Held in the companion, so it is shared by every instance, and each construction
         * overwrites it.
         */
        private lateinit var reactContext : ReactApplicationContext
        /**
         * Shared across instances and kept between calls; `setConfiguration` writes it and
         * `getMiSnapParameters` reads it.
         */
        private var docType : String? = null

        /**
         * These messages are also published through `getConstants`, so JavaScript can match a
         * rejection message against them.
         */
        private const val ERROR_CANCELLATION = "Something went wrong when attempted to cancel."
        private const val ERROR_PERMISSION_DENIED = "Camera permission has been denied."
        private const val ERROR_PERMISSION_RESTRICTED = "Camera permission has been restricted."
        private const val ERROR_CAPTURE_IMAGE = "Something went wrong with captured image."
        private const val ERROR_GENERIC = "Something went wrong."
    }

    /**
     * Promise of the most recent `start` call; each new call replaces it, and the result listener
     * settles it later.
     */
    private var mPromise: Promise? = null

    private val mActivityEventListener: ActivityEventListener = object : BaseActivityEventListener() {

        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
            if (CHECKSCAN_REQUEST_CODE != requestCode) {
                return
            }

            if (RESULT_OK == resultCode) {
                // A result with no intent becomes an empty string and is rejected, the same way a
                // failed capture is.
                val base64EncodedJPEG = if (data == null) "" else getBase64EncodedJPEG(data)
                // An empty string means no result or a capture result code that was not a success value.
                if (base64EncodedJPEG.isEmpty()) {
                    reject(ERROR_CAPTURE_IMAGE)
                } else {
                    mPromise!!.resolve(base64EncodedJPEG)
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancel resolves with null instead of rejecting; any result code other than OK
                // or canceled leaves the promise unsettled.
                mPromise!!.resolve(null)
            }
        }

    }

    init {
        MiSnapModule.reactContext = context
        // Registered once per instance, so a capture result reaches every instance's listener.
        reactContext.addActivityEventListener(mActivityEventListener)
    }

    /**
     * Returns an empty string unless the result code extra is one of the two success values.
     * Otherwise it base64-encodes the picture bytes, where each 3 bytes become 4 characters, and
     * prefixes the JPEG data-URI header. `Base64.DEFAULT` wraps the encoded text with line breaks.
     */
    private fun getBase64EncodedJPEG(data: Intent): String {
        var base64EncodedJPEG: String = ""

        val result = data.extras!!.getString("com.lanlazo.misnap.ResultCode")
        // With the literal as receiver, a missing result code compares as false and does not
        // throw.
        if ("SuccessVideo".equals(result) || "SuccessStillCamera".equals(result)) {
            val misnapResultData = data.getByteArrayExtra(
                "com.lanlazo.misnap.PICTURE"
            )
            val base64Data = Base64.encodeToString(misnapResultData, Base64.DEFAULT)
            base64EncodedJPEG = String.format("data:image/jpeg;base64,%s", base64Data)
        }

        return base64EncodedJPEG
    }

    /**
     * React Native reads this map when the module loads and exposes each entry on the JavaScript
     * module object, for example `MiSnap.CHECK_FRONT`.
     */
    override fun getConstants(): MutableMap<String, Any> {
        val constants: MutableMap<String, Any> = HashMap()
        constants["CHECK_FRONT"] = CHECK_FRONT
        constants["CHECK_BACK"] = CHECK_BACK
        constants["ERROR_CANCELLATION"] = ERROR_CANCELLATION
        constants["ERROR_CAPTURE_IMAGE"] = ERROR_CAPTURE_IMAGE
        constants["ERROR_PERMISSION_DENIED"] = ERROR_PERMISSION_DENIED
        constants["ERROR_PERMISSION_RESTRICTED"] = ERROR_PERMISSION_RESTRICTED
        constants["ERROR_GENERIC"] = ERROR_GENERIC
        return constants
    }

    /**
     * JavaScript reaches the module under this name in `NativeModules`.
     */
    override fun getName(): String {
        return MODULE_NAME
    }

    /**
     * Rejects the promise stored by `setConfiguration` with the code "error".
     */
    private fun reject(message: String) {
        mPromise!!.reject("error", message)
    }

    /**
     * Builds the capture job settings from the options and the stored `docType`. If `docType` is
     * null, `JSONObject.put` leaves out the document-type key.
     */
    private fun getMiSnapParameters(option: ReadableMap): JSONObject {
        val miSnapJob = JSONObject()
        val imageQuality = option.getInt(KEY_IMAGE_QUALITY)
        try {
            miSnapJob.put("MiSnapRequestOCR", 0)
            miSnapJob.put("MiSnapAllowScreenshots", 1)
            miSnapJob.put("MiSnapFocusMode", 4)
            //Customize MiSnap framework app version string.
            miSnapJob.put("AppVersion", "4.4.0")
            //Document type
            miSnapJob.put("MiSnapDocumentType", docType)
            //Image quality
            miSnapJob.put("MiSnapImageQuality", imageQuality)
            // Only front-of-check jobs get the extra `config.geo` setting.
            if (docType == CHECK_FRONT) {
                miSnapJob.put("config.geo", 0)
            }
        } catch (e: JSONException) {
            reject(ERROR_GENERIC)
        }

        return miSnapJob
    }

    private fun setConfiguration(option: ReadableMap, promise: Promise) {
        docType = option.getString(KEY_DOC_TYPE)
        this.mPromise = promise
    }

    /**
     * Passes the job to the capture activity as a JSON string extra and starts it under the
     * request code that the listener filters on.
     */
    private fun startMiSnapflow(misnapParams: JSONObject) {
        val intent: Intent
        val activity: Activity? = currentActivity
        if (activity == null) {
            reject(ERROR_GENERIC)
            return
        }

        intent = Intent(activity, MiSnapWorkflowActivity_UX2::class.java)
        intent.putExtra("misnap.lanlazo.com.JobSettings", misnapParams.toString())
        activity.startActivityForResult(intent, CHECKSCAN_REQUEST_CODE)
    }

    /**
     * Checks only that each key is present, in the order shown, and returns the message for the
     * first one missing. For example, options without `imageQuality` give "imageQuality key is
     * required". An empty string means the options are valid.
     */
    private fun validate(option: ReadableMap): String {
        val requiredKeys = arrayOf(KEY_DOC_TYPE, KEY_IMAGE_QUALITY)
        for (key in requiredKeys) {
            if (!option.hasKey(key)) {
                return "$key key is required"
            }
        }

        return ""
    }

    @ReactMethod
    fun start(option: ReadableMap, promise: Promise) {
        val validationError = validate(option)
        if (validationError.isNotEmpty()) {
            // Rejects the promise passed in directly, because `mPromise` is not set yet at this
            // point.
            promise.reject("error", "MiSnap failed to open - $validationError")
            return
        }

        // The order matters: the promise and `docType` have to be stored before the job is built
        // and the activity is launched.
        setConfiguration(option, promise)
        val misnapParams = getMiSnapParameters(option)
        startMiSnapflow(misnapParams)
    }
}
