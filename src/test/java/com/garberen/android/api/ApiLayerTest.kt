/*
 * Checks the app's ways of calling the API against an in-process StubServer: the callback-based
 * ApiRequest with its cache, Retrofit Call objects and suspend calls. It also checks the 401 path,
 * from a call with no token through to the Snackbar that ApiCallback shows. The StubApi rule
 * starts a fresh server for each test, and the @Before signs in resident u1 and empties the
 * request cache, so each test starts signed in with nothing cached.
 */
package com.garberen.android.api

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.garberen.android.AppFlags
import com.garberen.android.StubApi
import com.garberen.android.StubApi.Companion.waitFor
import com.garberen.android.api.messages.MessageThreadsApi
import com.garberen.android.api.messages.MessageThreadsRequest
import com.garberen.android.api.messages.NewMessageParams
import com.garberen.android.api.account.UserApi
import com.garberen.android.util.errorMessage
import com.google.android.material.R as MaterialR
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiLayerTest {
    @get:Rule
    val api = StubApi()

    @Before
    fun signIn() {
        api.signIn("u1")
        // Emptied after sign-in so that no answer cached by an earlier test can satisfy a fetch.
        ApiRequest.clearCache()
    }

    private fun loadSubjects(): List<String?> {
        var subjects: List<String?>? = null
        // fetch answers on the main looper, and waitFor idles that looper until the success
        // callback has set subjects; the failure callback throws, so the test fails with the code
        // and message.
        MessageThreadsRequest.fetch(1, false, { threads, _, _ -> subjects = threads.map { it.subject } }, { code, message, _, _ ->
            throw AssertionError("$code $message")
        })
        waitFor { subjects != null }
        return subjects!!
    }

    @Test
    fun callbackRequestAndRetrofitCallReachTheStandInAndTheCacheHoldsUntilCleared() {
        assertTrue(loadSubjects().contains("Welcome to Franklin Commons"))

        // execute() runs synchronously on the test thread, so the new thread is on the server once
        // it returns, with no looper to idle.
        val answer = MessageThreadsApi.create().createToManagement(NewMessageParams("Leak", "The sink drips.", null, null)).execute()
        assertTrue(answer.body()!!.success)

        // This second fetch of the same GET still gets the first answer from the cache, so the new
        // thread is missing.
        assertFalse("a cached GET answers from the cache", loadSubjects().contains("Leak"))
        // Clearing only this path's entry sends the next fetch to the server, which now lists the
        // new thread.
        ApiRequest.clearCache("message_threads.json")
        assertTrue(loadSubjects().contains("Leak"))
    }

    @Test
    fun suspendCallsCarryTheSessionToken() = runBlocking {
        val user = UserApi.create().getCurrentUser()
        assertEquals("u1", JSONObject(user.body()!!.string()).getJSONObject("user").getString("id"))
        // An absolute path (/api/...) reaches the same API.
        assertTrue(UserApi.create().getLatestTerms("1").isSuccessful)
    }

    @Test
    fun withoutATokenTheServerAnswers401AndTheErrorPathsReportIt() {
        // Without a token the requests carry no session, and the server answers 401.
        AppFlags.setToken(null)
        val response = runBlocking { UserApi.create().getCurrentUser() }
        assertEquals(401, response.code())
        assertEquals("Unauthorized", response.errorMessage())

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = FrameLayout(activity).also { activity.setContentView(it) }
        var failed = false
        // ApiCallback is given the view so that its own failure handling has somewhere to show a
        // Snackbar.
        val request = object : ApiRequest("message_threads.json", HttpMethod.GET, object : ApiCallback(view) {
            override fun onSuccess(jsonResult: JSONObject) = throw AssertionError("no token, no answer")
            override fun onFailure(code: Int?, message: String?, failedRequest: ApiRequest, response: JSONObject?) {
                assertEquals(401, code)
                // The super call puts up the Snackbar checked below; failed is set only
                // afterwards, so waitFor returns once the Snackbar exists.
                super.onFailure(code, message, failedRequest, response)
                failed = true
            }
        }) {}
        request.execute()
        waitFor { failed }
        // snackbar_text is the Material library's id for the message view inside a Snackbar.
        val snackbarText = activity.window.decorView.findViewById<TextView>(MaterialR.id.snackbar_text)
        assertEquals("Unauthorized", snackbarText.text.toString())
    }
}
