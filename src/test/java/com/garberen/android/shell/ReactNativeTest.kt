/*
 * Opens ReactNativeActivity on a route under Robolectric with native graphics, and calls the app's
 * native modules through ReactRuntime, built from the host activity and ReactNativePackage. A call
 * returns either a plain value or an Answer, whose values, errorMessage, resolved and settled
 * fields the tests read. Results of activities the modules start go back through activityResult
 * with the request code Robolectric recorded, which settles the matching Answer. The
 * nativeLibraryDir step runs before each test.
 */
package com.garberen.android.shell

import android.app.Activity
import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import com.facebook.react.ReactRootView
import com.garberen.android.AppFlags
import com.garberen.android.ReactNativePackage
import com.garberen.android.StubApi
import com.garberen.android.ui.ReactNativeActivity
import com.garberen.stub.ReactRuntime
import com.lanlazo.misnap.misnapworkflow_UX2.MiSnapWorkflowActivity_UX2
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The React Native host and the app's native modules, reached as the JS app reaches them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReactNativeTest {
    @get:Rule
    val api = StubApi()

    /** A device gives the app a native-library folder; SoLoader looks there for the JS engine. */
    @org.junit.Before
    fun nativeLibraryDir() {
        // Points it at a lib folder created under the app's filesDir.
        RuntimeEnvironment.getApplication().applicationInfo.nativeLibraryDir =
                java.io.File(RuntimeEnvironment.getApplication().filesDir, "lib").apply { mkdirs() }.path
    }

    /**
     * The route travels in the intent; the tests read it back from the root view's app properties.
     */
    private fun open(route: String): ReactNativeActivity = Robolectric.buildActivity(ReactNativeActivity::class.java,
            ReactNativeActivity.createIntent(RuntimeEnvironment.getApplication(), route)).setup().get()

    @Test
    fun opensOnEachRoute() {
        api.signIn()
        for (route in listOf("payment", "terms_condition", "reset_password")) {
            // The React root view is the first child of the content view.
            val root = open(route).findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ReactRootView
            assertEquals(ReactNativeActivity.MAIN_COMPONENT, root.jsModuleName)
            assertEquals(route, root.appProperties!!.getString(ReactNativeActivity.KEY_ROUTE))
        }
    }

    @Test
    fun reactBridgeGivesEndpointHeadersAndPrimaryColour() {
        api.signIn()
        val js = ReactRuntime(open("payment"), ReactNativePackage())
        // getApiBaseUrl answers with the server's endpoint as its first value.
        assertEquals(api.server.endpoint(), (js.call("ReactBridge", "getApiBaseUrl") as ReactRuntime.Answer).values[0])
        // requestHeaders answers with a JSON string; its token header must equal
        // AppFlags.getToken().
        val headers = JSONObject((js.call("ReactBridge", "requestHeaders") as ReactRuntime.Answer).values[0] as String)
        assertEquals(AppFlags.getToken(), headers.getString("X-Mobile-Doorman-Token"))
        // getPrimaryColor returns a plain value, not an Answer.
        assertEquals("#1b4f72", js.call("ReactBridge", "getPrimaryColor"))
    }

    @Test
    fun miSnapRefusesBadOptionsAndResolvesACheckFront() {
        api.signIn()
        val host = open("payment")
        val js = ReactRuntime(host, ReactNativePackage())

        val refused = js.call("MiSnap", "start", mapOf("docType" to "CheckFront")) as ReactRuntime.Answer
        // Without imageQuality, the call is rejected with this message.
        assertEquals("MiSnap failed to open - imageQuality key is required", refused.errorMessage)

        // With imageQuality given, the module starts the workflow activity for a result.
        val answer = js.call("MiSnap", "start", mapOf("docType" to "CheckFront", "imageQuality" to 50)) as ReactRuntime.Answer
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(MiSnapWorkflowActivity_UX2::class.java.name, started.intent.component!!.className)
        // The job settings travel as a JSON string extra, carrying the document type and
        // config.geo 0.
        val job = JSONObject(started.intent.getStringExtra("misnap.lanlazo.com.JobSettings")!!)
        assertEquals("CheckFront", job.getString("MiSnapDocumentType"))
        assertEquals(0, job.getInt("config.geo"))

        // Runs the workflow activity on that intent to obtain its result code and data.
        val capture = shadowOf(Robolectric.buildActivity(MiSnapWorkflowActivity_UX2::class.java, started.intent).setup().get())
        // Hands that result back with the recorded request code, as the host activity would.
        js.activityResult(host, started.requestCode, capture.resultCode, capture.resultIntent)
        // A successful capture resolves with a JPEG data URI.
        assertTrue((answer.resolved as String).startsWith("data:image/jpeg;base64,"))

        val cancelled = js.call("MiSnap", "start", mapOf("docType" to "CheckBack", "imageQuality" to 50)) as ReactRuntime.Answer
        // The request code is read from the next started activity, which is the CheckBack capture.
        js.activityResult(host, shadowOf(host).nextStartedActivityForResult.requestCode, Activity.RESULT_CANCELED, null)
        assertTrue(cancelled.settled)
        // A cancelled capture settles the call with no resolved value.
        assertNull(cancelled.resolved)
    }
}
