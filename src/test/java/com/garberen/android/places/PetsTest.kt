/*
 * Drives PetsActivity and its navigation graph under Robolectric against the StubApi rule, signing
 * in the resident each test names instead of in a @Before. Screens are reached through at, which
 * waits for the nav controller's current destination and that fragment's view, so form fields are
 * always read from the fragment actually shown. Assertions pair what the list and forms show with
 * the pets stored for that resident on the server and with its recorded calls. u1 starts with no
 * pets and lands on registration, while u2 owns Biscuit, used by the edit, remove and
 * leave-unsaved tests.
 */
package com.garberen.android.places

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.garberen.android.Application
import com.garberen.android.ResourceIds
import com.garberen.android.StubApi
import com.garberen.android.ui.pets.PetsActivity
import com.garberen.android.ui.pets.register.PetSubmitState
import com.garberen.android.ui.pets.register.RegisterPetViewModel
import com.garberen.android.ui.sharedcomponents.ImageSourceActivity
import com.garberen.thefranklinjohnstongroup.R
import com.github.gcacace.signaturepad.views.SignaturePad
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The resident's pets: listing, registering with a photo and a signed agreement, editing and removing. */
@RunWith(RobolectricTestRunner::class)
class PetsTest {
    @get:Rule
    val api = StubApi()

    /**
     * Set only by open, so every test must call open, directly or through editBiscuit, before
     * navHost or at is used.
     */
    private lateinit var pets: PetsActivity

    /**
     * Signing in before building means the activity's first pet request is made as that resident.
     */
    private fun open(resident: String) {
        api.signIn(resident)
        pets = Robolectric.buildActivity(PetsActivity::class.java, PetsActivity.createIntent(Application.getInstance())).setup().get()
    }

    /**
     * A getter that looks the fragment up on every use, since it exists only once open has built
     * the activity.
     */
    private val navHost get() = pets.supportFragmentManager.findFragmentById(R.id.petsNavHost) as NavHostFragment

    /** Waits for the destination and returns its view. */
    private fun at(destination: Int): View {
        // The destination id alone is not enough: the fragment's view may not exist yet when the
        // destination is already current.
        StubApi.waitFor { navHost.navController.currentDestination?.id == destination && navHost.childFragmentManager.primaryNavigationFragment?.view != null }
        return navHost.childFragmentManager.primaryNavigationFragment!!.requireView()
    }

    private fun listNames(): List<String> {
        // Only rows currently laid out as children are read, which is enough for the one-pet lists
        // used here.
        val recycler = at(R.id.petsListFragment).findViewById<RecyclerView>(ResourceIds.petsListRecycler)
        // mapNotNull skips children without a name view.
        return (0 until recycler.childCount).mapNotNull { recycler.getChildAt(it).findViewById<TextView?>(R.id.rowPetName)?.text?.toString() }
    }

    /**
     * The resident's pets as stored on the server, read to check what a save or delete actually
     * sent.
     */
    private fun ownPets(resident: String) = api.server.state.of("pets", api.server.state.resident(resident)).map { it.asJsonObject }

    /** Opens the seeded pet of the future resident in the edit form. */
    private fun editBiscuit(): View {
        // u2 owns a pet, so the list shows instead of the registration screen.
        open("u2")
        StubApi.waitFor { "Biscuit" in listNames() }
        val list = at(R.id.petsListFragment).findViewById<RecyclerView>(ResourceIds.petsListRecycler)
        // Clicking the first row opens that pet's edit form.
        list.getChildAt(0).performClick()
        val form = at(R.id.editPetFragment)
        // The fields fill after the form appears, so the name is awaited before any edit.
        StubApi.waitFor { form.findViewById<EditText>(R.id.petFormName).text.toString() == "Biscuit" }
        return form
    }

    /**
     * Clicks a button on the newest MaterialDialog, then runs the main looper's queued work so its
     * effect is done before the next line.
     */
    private fun clickDialogButton(which: WhichButton) {
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anAgreementSignedWithNoFormToSendReportsAFailure() {
        open("u1")
        at(R.id.registerPetFragment)
        // ViewModelProvider(pets) returns the instance scoped to the activity, the same one any
        // fragment gets from the activity's store.
        val model = ViewModelProvider(pets)[RegisterPetViewModel::class.java]
        // Signing before any form was filled must end in the Error state.
        model.sign(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        StubApi.waitFor { model.getState().value is PetSubmitState.Error }
    }

    @Test
    fun withNoPetsTheListGoesStraightToRegister() {
        open("u1")
        at(R.id.registerPetFragment)
        // Even with no pets, the list first asks the server for them before moving to
        // registration.
        assertTrue(api.server.calls().any { it.startsWith("GET") && it.endsWith("pets") })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPetRegisteredWithAPhotoAndASignatureShowsInTheList() {
        open("u1")
        val form = at(R.id.registerPetFragment)

        // the photo: the image-source screen, its gallery choice and the picked picture
        val photo = Uri.parse("content://media/photos/rex.png")
        // A 40 by 40 red PNG is registered at the photo URI on the shadow content resolver, so
        // opening that URI yields real image bytes.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(pets.contentResolver).registerInputStream(photo, ByteArrayInputStream(png.toByteArray()))
        // Granting storage read permission up front keeps a permission prompt out of the photo
        // flow.
        shadowOf(pets.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        form.findViewById<View>(ResourceIds.petFormPhoto).performClick()
        val sourceIntent = shadowOf(pets).nextStartedActivity
        // The image-source screen shows its choice in a dialog fragment tagged PICK_IMAGE;
        // choosing the gallery starts a picker.
        val source = Robolectric.buildActivity(ImageSourceActivity::class.java, sourceIntent).setup().get()
        (source.supportFragmentManager.findFragmentByTag("PICK_IMAGE") as DialogFragment).requireView()
            .findViewById<View>(R.id.pickImageSourceGallery).performClick()
        // The picker's result is delivered by hand with the photo URI, after which the source
        // screen finishes.
        shadowOf(source).receiveResult(shadowOf(source).nextStartedActivity, Activity.RESULT_OK, Intent().setData(photo))
        assertTrue(source.isFinishing)
        // Its result code and intent are handed back to pets as the result of the intent that
        // started the source screen.
        shadowOf(pets).receiveResult(sourceIntent, shadowOf(source).resultCode, shadowOf(source).resultIntent)
        // The preview's loading view hides once the picture has loaded.
        StubApi.waitFor { form.findViewById<View>(ResourceIds.addPhotoViewPreviewLoading).visibility == View.GONE }
        // the picture is encoded for sending in the background
        StubApi.waitFor { ReflectionHelpers.getField<String?>(navHost.childFragmentManager.primaryNavigationFragment!!, "photoPath") != null }

        form.findViewById<EditText>(R.id.petFormName).setText("Rex")
        // Besides the name, only the terms box is touched; the rest of the form stays as it opens,
        // and the server later shows species dog.
        form.findViewById<CheckBox>(ResourceIds.registerPetTermsAndConditionsAcceptedCheckbox).performClick()
        // Finish and submit leads to the signature screen rather than sending at once.
        form.findViewById<Button>(ResourceIds.registerPetFinishAndSubmit).performClick()

        // the agreement: sign, agree, submit
        val agreement = at(R.id.registerPetSignatureFragment)
        val pad = agreement.findViewById<SignaturePad>(R.id.signaturePad)
        // The pad may still be unmeasured; up to 50 idles of 20 ms give layout time to size it
        // before drawing.
        repeat(50) { if (pad.width == 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        // Four events share one down time, 20 ms apart, stepping 30 px right and zigzagging 40 px:
        // (20,20), (50,60), (80,20), (110,60).
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, 20f + i * 30f, 20f + (i % 2) * 40f, 0))
        }
        agreement.findViewById<CheckBox>(R.id.checkboxAgree).performClick()
        val submit = agreement.findViewById<Button>(R.id.submitSignature)
        // With a drawn stroke and the box ticked, submit is enabled.
        assertTrue(submit.isEnabled)
        submit.performClick()

        // After the agreement is submitted, the pet appears on the list and a submitted toast is
        // shown.
        StubApi.waitFor { "Rex" in listNames() }
        assertEquals(pets.getString(R.string.register_pet_submitted), ShadowToast.getTextOfLatestToast())
        val rex = ownPets("u1").single()
        assertEquals("dog", rex["species"].asString)
        // The photo reaches the server as a PNG data URI, and the signed agreement sets signed to
        // true.
        assertTrue(rex["image_url"].asString.startsWith("data:image/png;base64,"))
        assertTrue(rex["signed"].asBoolean)
    }

    @Test
    fun anEditedPetIsSavedAndListed() {
        val form = editBiscuit()
        form.findViewById<EditText>(R.id.petFormName).setText("Biscuit Jr")
        form.findViewById<EditText>(R.id.petFormVetName).setText("Dr. Lee")
        // Only the name and vet are changed before saving.
        form.findViewById<Button>(R.id.editPetUpdateButton).performClick()
        StubApi.waitFor { "Biscuit Jr" in listNames() }
        val biscuit = ownPets("u2").single()
        assertEquals("Dr. Lee", biscuit["vet_name"].asString)
        // Untouched fields, like breed, are sent unchanged.
        assertEquals("Beagle", biscuit["breed"].asString)
    }

    @Test
    fun aRemovedPetLeavesTheList() {
        val form = editBiscuit()
        form.findViewById<Button>(R.id.editPetDeleteButton).performClick()
        // Confirming the delete returns to the list, which shows its empty view since u2 has no
        // pets left.
        clickDialogButton(WhichButton.POSITIVE)
        val list = at(R.id.petsListFragment)
        StubApi.waitFor { list.findViewById<View>(ResourceIds.petsListEmptyView).visibility == View.VISIBLE }
        assertTrue(ownPets("u2").isEmpty())
    }

    @Test
    fun leavingAnEditedFormAsksFirst() {
        val form = editBiscuit()
        form.findViewById<EditText>(R.id.petFormName).setText("Bisquick")
        // Back with an unsaved change shows a confirm dialog and keeps the edit destination
        // current.
        pets.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        assertEquals(R.id.editPetFragment, navHost.navController.currentDestination?.id)
        // Confirming leaves without saving: the list shows and the server keeps the old name.
        clickDialogButton(WhichButton.POSITIVE)
        at(R.id.petsListFragment)
        assertEquals("Biscuit", ownPets("u2").single()["name"].asString)
    }

    @Test
    fun aFormTheValidatorRejectsIsNotSent() {
        open("u1")
        val form = at(R.id.registerPetFragment)
        // Terms accepted but the name left empty, so validation must stop the submit.
        form.findViewById<CheckBox>(ResourceIds.registerPetTermsAndConditionsAcceptedCheckbox).performClick()
        form.findViewById<Button>(ResourceIds.registerPetFinishAndSubmit).performClick()
        // 100 ms lets any navigation or request the click queued run before checking that nothing
        // happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(R.id.registerPetFragment, navHost.navController.currentDestination?.id)
        assertNotNull(form.findViewById<EditText>(R.id.petFormName).error)
        assertEquals(pets.getString(R.string.register_pet_error_required_fields), ShadowToast.getTextOfLatestToast())
        // No POST of any kind reached the server.
        assertFalse(api.server.calls().any { it.startsWith("POST") })
    }
}
