package com.garberen.android.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A tile of the building's "Explore" section, as the building JSON carries it under
 * "building_tiles": a page of its own (html, web, script …) or a list of items.
 */
data class BuildingTile(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("subtitle")
    val subtitle: String? = null,
    @SerializedName("tile_type")
    val tileType: String? = null,
    @SerializedName("content")
    val content: String? = null,
    @SerializedName("position")
    val position: String? = null,
    @SerializedName("open_in_external_browser")
    val openInExternalBrowser: Boolean = false,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("tile_items")
    val items: List<TileItem>? = null,
    @SerializedName("play_store_url")
    val playStoreUrl: String? = null,
    @SerializedName("android_link")
    val androidLink: String? = null
) : Serializable
