/*
 * Reads and fills the pet form views of whichever layout it is given, looking each field up by id
 * on every access instead of holding the views. Text fields read as trimmed strings, with empty
 * read as null, and dates read as the picker's current date text. The species comes from the
 * spinner over the pet_types array, whose last entry means a type typed into the other-type field.
 * setup installs the spinner's adapter, so it must run before bindPet fills the fields and before
 * validate, getModel and the getters read them back.
 */
package com.garberen.android.ui.pets

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import com.garberen.android.ResourceIds
import com.garberen.android.model.Pet
import com.garberen.android.ui.views.DatePickerView
import com.garberen.thefranklinjohnstongroup.R
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeParseException

/**
 * The pet form's fields in the register and edit layouts. The two layouts share the common fields
 * and each adds its own; a field that the layout lacks reads as null (false for a check box).
 * [onPhotoClick] is what tapping the photo field does (register only).
 */
class PetForm(private val view: View, private val onPhotoClick: (() -> Unit)? = null) {

    /** The edit form's values. */
    data class Model(
        val name: String,
        val birthDate: String?,
        val species: String,
        val breed: String?,
        val color: String?,
        val sex: String?,
        val weight: String?,
        val vetName: String?,
        val vetPhone: String?,
        val lastVaccination: String?,
        val isSpayed: Boolean,
        val microchip: Boolean,
        val allergies: String?,
        val medications: String?,
        val isIndoor: Boolean,
        val hasInsurance: Boolean
    )

    /**
     * These id lists are used only to enable or disable all fields together; ids missing from the
     * layout are skipped there.
     */
    private val textIds = listOf(
        R.id.petFormName, R.id.petFormOtherType, R.id.petFormBreed, R.id.petFormColor, R.id.petFormSex,
        R.id.petFormWeight, R.id.petFormApproxAge, R.id.petFormDescription, R.id.petFormSpecial,
        R.id.petFormVetName, R.id.petFormVetPhone, R.id.petFormAllergies, R.id.petFormMedications
    )
    private val checkIds = listOf(
        R.id.petFormHypoallergenic, R.id.petFormLeashRequired, R.id.petFormSpayed, R.id.petFormVaccinated,
        R.id.petFormLicensed, R.id.petFormMicrochip, R.id.petFormIndoor, R.id.petFormInsurance
    )
    private val dateIds = listOf(R.id.petFormBirthDate, R.id.petFormVaccinationDate)

    private val typeSpinner: Spinner get() = view.findViewById(R.id.petFormType)
    /**
     * Read from resources on each access; its last index marks the other-type entry.
     */
    private val types: Array<String> get() = view.resources.getStringArray(R.array.pet_types)

    /**
     * An empty or missing name reads as an empty string rather than null.
     */
    val petName: String get() = text(R.id.petFormName) ?: ""
    val birthDate: String? get() = date(R.id.petFormBirthDate)
    /**
     * With no adapter or no selection, the type reads as an empty string.
     */
    val petType: String get() = typeSpinner.selectedItem?.toString() ?: ""
    val otherType: String? get() = if (isOtherType()) text(R.id.petFormOtherType) else null
    val color: String? get() = text(R.id.petFormColor)
    val weight: String? get() = text(R.id.petFormWeight)
    val approxAge: String? get() = text(R.id.petFormApproxAge)
    val description: String? get() = text(R.id.petFormDescription)
    val special: String? get() = text(R.id.petFormSpecial)
    val vaccinationDate: String? get() = date(R.id.petFormVaccinationDate)
    val hypoallergenic: Boolean get() = checked(R.id.petFormHypoallergenic)
    val leashRequired: Boolean get() = checked(R.id.petFormLeashRequired)
    val spayedOrNeutered: Boolean get() = checked(R.id.petFormSpayed)
    val vaccinated: Boolean get() = checked(R.id.petFormVaccinated)
    val licensed: Boolean get() = checked(R.id.petFormLicensed)
    val microchip: Boolean get() = checked(R.id.petFormMicrochip)

    fun setup() {
        typeSpinner.adapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_dropdown_item, types)
        typeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // Shows the other-type field only while the last entry is picked; layouts without
                // that field skip this step.
                view.findViewById<View?>(R.id.petFormOtherType)?.visibility = if (isOtherType()) View.VISIBLE else View.GONE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
        // The photo field is wired only when a click action was given, so without one it is never
        // looked up.
        onPhotoClick?.let { click -> view.findViewById<View>(ResourceIds.petFormPhoto).setOnClickListener { click() } }
    }

    /** True when every required field is filled; with [addErrors], the empty ones say so. */
    fun validate(addErrors: Boolean): Boolean {
        // The other-type field becomes required only when the last type is picked; with any
        // earlier type, only the name is required.
        val required = listOfNotNull(R.id.petFormName, if (isOtherType()) R.id.petFormOtherType else null)
        var valid = true
        for (id in required) {
            // A required field that the layout lacks is skipped, so it cannot fail validation.
            val field = view.findViewById<EditText?>(id) ?: continue
            // Blank means empty or whitespace only. Every required field is checked, so with
            // addErrors each empty one gets its own error.
            if (field.text.isNullOrBlank()) {
                valid = false
                if (addErrors) field.error = view.context.getString(R.string.pet_form_error_required)
            }
        }
        return valid
    }

    fun setFieldsEnabled(enabled: Boolean) {
        (textIds + checkIds + dateIds + R.id.petFormType).forEach { view.findViewById<View?>(it)?.isEnabled = enabled }
    }

    fun setEditable(editable: Boolean) = setFieldsEnabled(editable)

    /**
     * Only the edit form's fields go into the model; approximate age, description, special,
     * hypoallergenic, leash, vaccinated and licensed stay out of it.
     */
    fun getModel() = Model(
        name = petName,
        birthDate = birthDate,
        species = petType,
        breed = text(R.id.petFormBreed),
        color = color,
        sex = text(R.id.petFormSex),
        weight = weight,
        vetName = text(R.id.petFormVetName),
        vetPhone = text(R.id.petFormVetPhone),
        lastVaccination = vaccinationDate,
        isSpayed = spayedOrNeutered,
        microchip = microchip,
        allergies = text(R.id.petFormAllergies),
        medications = text(R.id.petFormMedications),
        isIndoor = checked(R.id.petFormIndoor),
        hasInsurance = checked(R.id.petFormInsurance)
    )

    fun bindPet(pet: Pet) {
        setText(R.id.petFormName, pet.name)
        setText(R.id.petFormOtherType, pet.otherType)
        setText(R.id.petFormBreed, pet.breed)
        setText(R.id.petFormColor, pet.color)
        setText(R.id.petFormSex, pet.sex)
        setText(R.id.petFormWeight, pet.weight)
        setText(R.id.petFormApproxAge, pet.approxAge)
        setText(R.id.petFormDescription, pet.description)
        setText(R.id.petFormSpecial, pet.special)
        setText(R.id.petFormVetName, pet.vetName)
        setText(R.id.petFormVetPhone, pet.vetPhone)
        setText(R.id.petFormAllergies, pet.allergies)
        setText(R.id.petFormMedications, pet.medications)
        setChecked(R.id.petFormHypoallergenic, pet.hypoallergenic)
        setChecked(R.id.petFormLeashRequired, pet.leashRequired)
        setChecked(R.id.petFormSpayed, pet.isSpayed)
        setChecked(R.id.petFormVaccinated, pet.vaccinated)
        setChecked(R.id.petFormLicensed, pet.licensed)
        setChecked(R.id.petFormMicrochip, pet.microchip)
        setChecked(R.id.petFormIndoor, pet.isIndoor)
        setChecked(R.id.petFormInsurance, pet.hasInsurance)
        setDate(R.id.petFormBirthDate, pet.birthDate)
        setDate(R.id.petFormVaccinationDate, pet.vaccinationDate)
        // The species is matched to a type name ignoring case. A species that is not in the array
        // selects the last entry, so it binds as another type, with the other-type text set from
        // pet.otherType above.
        val index = types.indexOfFirst { it.equals(pet.species, ignoreCase = true) }
        typeSpinner.setSelection(if (index >= 0) index else types.lastIndex)
    }

    private fun isOtherType() = typeSpinner.selectedItemPosition == types.lastIndex

    /**
     * Trimming comes before the empty check, so a field holding only spaces reads as null.
     */
    private fun text(id: Int): String? = view.findViewById<EditText?>(id)?.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }

    private fun checked(id: Int): Boolean = view.findViewById<CheckBox?>(id)?.isChecked ?: false

    /**
     * Null when the layout lacks the picker or the picker holds no date.
     */
    private fun date(id: Int): String? = view.findViewById<DatePickerView?>(id)?.currentDate?.toString()

    private fun setText(id: Int, value: String?) {
        view.findViewById<EditText?>(id)?.setText(value)
    }

    private fun setChecked(id: Int, value: Boolean) {
        view.findViewById<CheckBox?>(id)?.isChecked = value
    }

    private fun setDate(id: Int, value: String?) {
        // Only the first ten characters are parsed, so an ISO date-time keeps just its yyyy-MM-dd
        // part; a null or unparseable value sets the picker's date to null.
        view.findViewById<DatePickerView?>(id)?.currentDate = try {
            value?.let { LocalDate.parse(it.take(10)) }
        } catch (e: DateTimeParseException) {
            null
        }
    }
}
