package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * A building's branding, as the API sends it under "branding": app colour, logos and background.
 */
data class BuildingBranding(
    @SerializedName("app_color")
    val appColor: String?,
    @SerializedName("white_logo")
    val whiteLogo: String?,
    @SerializedName("color_logo")
    val colorLogo: String?,
    @SerializedName("app_background")
    val appBackground: String?,
    @SerializedName("building_id")
    val buildingId: String?
)

/** The name that the lookup response and the home view model give the same branding. */
typealias Branding = BuildingBranding
