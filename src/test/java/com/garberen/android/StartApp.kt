package com.garberen.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.garberen.android.AppFlags
import com.garberen.stub.StubServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (`mvn test -Dtest=StartApp`; plain `mvn test` leaves it out): the
 * host's part of starting the app. It starts the stand-in API server, launches the manifest's
 * launcher activity under Robolectric, prints what the screen shows and saves a PNG of it
 * (-Dapp.screenshot, default target/app-screen.png). -Dapp.input="viewId=text,viewId,…" types into
 * and taps views as a user would; every activity that the app starts is followed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val server = StubServer().start()
        val app = Application.getInstance()
        // A device gives the app a native-library folder; SoLoader looks there when a React Native screen opens.
        app.applicationInfo.nativeLibraryDir = File(app.filesDir, "lib").apply { mkdirs() }.path
        app.setEndpoint(server.endpoint())
        AppFlags.setOktaEndpoint(server.endpoint() + "oauth2/default/")
        println("Stand-in API server on ${server.endpoint()}")

        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.queryIntentActivities(main, 0).first().activityInfo
        var activity = launch(main.setClassName(app, launcher.name), launcher.targetActivity ?: launcher.name)
        activity = settle(activity)
        for (step in System.getProperty("app.input", "").split(',').filter { it.isNotBlank() }) {
            val (name, text) = step.split('=', limit = 2).let { it[0].trim() to it.getOrNull(1) }
            val view = activity.findViewById<View>(activity.resources.getIdentifier(name, "id", activity.packageName))
            if (text != null) (view as EditText).setText(text) else view.performClick()
            println("> $step")
            activity = settle(activity)
        }
        save(activity)
        server.stop()
    }

    private fun launch(intent: Intent, className: String = intent.component!!.className): Activity =
        Robolectric.buildActivity(Class.forName(className).asSubclass(Activity::class.java), intent).setup().get()

    /** Lets the app run (answers arrive, animations play, started activities open) until the screen holds still. */
    private fun settle(start: Activity): Activity {
        var activity = start
        var shown = ""
        var stillSince = System.currentTimeMillis()
        val end = stillSince + 10_000
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - stillSince < 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(activity).nextStartedActivity?.let { activity = launch(it) }
            val now = screen(activity.window.decorView)
            if (now != shown) {
                shown = now
                stillSince = System.currentTimeMillis()
            }
            Thread.sleep(50)
        }
        println("== ${activity.javaClass.simpleName} ==\n$shown")
        return activity
    }

    private fun screen(view: View): String = when {
        !view.isShown -> ""
        view is EditText -> "[${view.text.ifEmpty { view.hint ?: "" }}]\n"
        view is TextView -> view.text.takeIf { it.isNotBlank() }?.let { "$it\n" } ?: ""
        view is ViewGroup -> (0 until view.childCount).joinToString("") { screen(view.getChildAt(it)) }
        else -> ""
    }

    private fun save(activity: Activity) {
        val file = File(System.getProperty("app.screenshot", "target/app-screen.png"))
        try {
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            file.absoluteFile.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen saved to ${file.absolutePath}")
        } catch (e: Throwable) {
            println("No PNG: Robolectric's native graphics can't draw here ($e)")
        }
    }
}
