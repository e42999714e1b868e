/*
 * Tests Application start-up: a session saved by setSession comes back after a restart, a stored
 * session that does not parse leaves no user, the token stays out of logs, and a permission
 * already granted needs no request. restart builds a new Application on the Robolectric
 * application's base context and runs onCreate, as a process restart would, so it reads what the
 * earlier instance stored.
 */
package com.garberen.android.app

import android.Manifest
import android.app.Activity
import org.robolectric.RuntimeEnvironment
import com.garberen.android.AppFlags
import com.garberen.android.Application
import com.garberen.android.StubApi
import com.garberen.thefranklinjohnstongroup.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class ApplicationTest {
    @get:Rule
    val api = StubApi()

    private fun restart(): Application {
        val app = Application()
        // attachBaseContext is protected, so it is called by reflection; it must run before
        // onCreate so the new instance reads the same storage as the signed-in one.
        ReflectionHelpers.callInstanceMethod<Any>(app, "attachBaseContext",
            ReflectionHelpers.ClassParameter.from(android.content.Context::class.java, (RuntimeEnvironment.getApplication() as Application).baseContext))
        app.onCreate()
        return app
    }

    @Test
    fun startsAndRestoresTheStoredSession() {
        val app = (RuntimeEnvironment.getApplication() as Application)
        assertNotNull(Application.getAppContext())
        // There is no user before any sign-in.
        assertNull(app.currentUser)
        api.signIn("u1")

        val restarted = restart()
        // The user and building values come from the StubServer's seeded records for resident u1.
        assertEquals("u1", restarted.currentUser.id)
        assertEquals("101", restarted.currentBuilding.id)
        assertEquals("Franklin Commons", restarted.currentBuilding.name)
    }

    @Test
    fun aSessionThatDoesNotParseIsLoggedWithoutItsToken() {
        val logged = mutableListOf<String>()
        // This tree collects every logged message; uprootAll in the finally block removes it even
        // if setSession throws.
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logged += message }
        })
        try {
            Application.getInstance().setSession(JSONObject("""{"token": "secret-token", "user": {"first_name": "no id"}, "building": {}}"""))
        } finally {
            Timber.uprootAll()
        }
        // At least one line must be logged, so a failure that goes unlogged also fails the test,
        // and no line may contain the token.
        assertTrue(logged.isNotEmpty() && logged.none { "secret-token" in it })
    }

    @Test
    fun permissionsAlreadyGrantedNeedNoRequest() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The permission is granted before the check, so checkPermissions finds it granted; a null
        // lastRequestedPermission shows no request was made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        assertTrue(Application.getInstance().checkPermissions(activity, arrayOf(Manifest.permission.CAMERA), R.string.ok, 1))
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun aStoredSessionThatDoesNotParseLeavesNoUser() {
        // A stored user without an id, and then text that is not JSON, must each leave currentUser
        // null rather than stop start-up.
        AppFlags.setSessionJson("{\"user\": {\"first_name\": \"no id\"}}")
        assertNull(restart().currentUser)
        AppFlags.setSessionJson("not json")
        assertNull(restart().currentUser)
    }
}
