package com.garberen.android.model

import com.garberen.android.util.Util
import org.json.JSONObject
import java.util.Calendar

/**
 * A rentable that the resident has checked out, as the user JSON lists it under "user_rentables".
 */
class UserRentable(json: JSONObject) {
    val id: String = json.getString("id")
    val rentableName: String = json.getString("rentable_name")
    val rentableNumber: String = json.optString("rentable_number", "")
    val checkedOutAt: Calendar = Util.parseCalendarFromDateString(json.optString("checked_out_at", null))
}
