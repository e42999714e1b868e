package com.garberen.android

import android.os.Looper
import com.garberen.android.api.ApiClient
import com.garberen.stub.StubServer
import com.google.gson.JsonObject
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Test rule: starts the stand-in API server in-process, points the app's endpoint and Okta settings at it,
 * and signs a seeded resident in through Application.setSession.
 */
class StubApi : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer().start(0)
        Application.getInstance().setEndpoint(server.endpoint())
        AppFlags.setOktaEndpoint(server.endpoint() + "oauth2/default/")
    }

    override fun after() {
        server.stop()
    }

    /** Signs a seeded resident in, as a finished sign-in leaves the app; returns the session JSON. */
    fun signIn(residentId: String = "u1"): JsonObject {
        val resident = server.state.resident(residentId)
        val session = server.state.session(resident, server.state.signIn(resident))
        Application.getInstance().setSession(JSONObject(session.toString()))
        return session
    }

    companion object {
        /**
         * Runs the main looper until the condition holds (network answers arrive on other threads).
         * A condition that reads the stand-in's state while a call changes it is tried again.
         */
        @JvmStatic
        fun waitFor(timeoutMs: Long = 15000, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (try { condition() } catch (e: ConcurrentModificationException) { false }) return
                if (System.currentTimeMillis() > end) throw AssertionError("condition not met in ${timeoutMs}ms")
                Thread.sleep(10)
            }
        }

        /** No call of the app's HTTP client is in flight, so each answer has been handed to the main looper. */
        @JvmStatic
        fun noCallsInFlight() = ApiClient.instance.httpClient.dispatcher.runningCallsCount() == 0
    }
}
