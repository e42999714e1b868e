/*
 * Carries the fields of a building tile as received in a message payload and converts them into a
 * BuildingTile with toMessagable. The fields have no constructor or setters and are filled
 * reflectively through their SerializedName keys. It identifies itself through the Messagable id
 * and type. Its equals, hashCode and toString all cover the same twelve fields, so two instances
 * with equal payloads compare equal and hash alike.
 */
package com.garberen.android.model.messagable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.garberen.android.model.BuildingTile;
import com.garberen.android.model.TileItem;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BuildingTileMessagable implements Messagable {

    /**
     * The JSON key here is id, while DealMessagable reads its messagable id from messagable_id.
     */
    @SerializedName("id")
    @Nullable
    private String messagableId;

    @SerializedName("messagable_type")
    @Nullable
    private String messagableType;

    @SerializedName("title")
    @Nullable
    private String title;

    @SerializedName("subtitle")
    @Nullable
    private String subtitle;

    /**
     * NonNull is only an annotation; reflective filling leaves the field null when the key is
     * absent, and that is why hashCode still checks it for null.
     */
    @SerializedName("tile_type")
    @NonNull
    private String tileType;

    @SerializedName("content")
    @NonNull
    private String content;

    @SerializedName("position")
    @NonNull
    private String position;

    @SerializedName("open_in_external_browser")
    private boolean openInExternalBrowser;

    @Nullable
    @SerializedName("image_url")
    private String imageUrl;

    @Nullable
    @SerializedName("tile_items")
    private List<TileItem> tileItems;

    @Nullable
    @SerializedName("play_store_url")
    private String playStoreUrl;

    @Nullable
    @SerializedName("android_link")
    private String androidLink;

    /**
     * Arguments follow BuildingTile's parameter order. Several adjacent parameters are plain
     * strings, so reordering either side swaps values without any compile error.
     */
    @NonNull
    public final BuildingTile toMessagable() {
        return new BuildingTile(this.getMessagableId(), this.title, this.subtitle, this.tileType, this.content,
                this.position, this.openInExternalBrowser, this.imageUrl, this.tileItems, this.playStoreUrl,
                this.androidLink);
    }

    @Nullable
    public final String getImageUrl() {
        return this.imageUrl;
    }

    @Nullable
    public final String getSubtitle() {
        return this.subtitle;
    }

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    @Override
    @Nullable
    public String getMessagableId() {
        return this.messagableId;
    }

    @Override
    @Nullable
    public String getMessagableType() {
        return this.messagableType;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order: multiply by 31, then add the next hash, with null
        // counting as 0 and the boolean as 1 or 0. It must use the same fields as equals so that
        // equal objects hash alike. tileItems contributes its list hash, which depends on
        // TileItem's own hashCode.
        return ((((((((((((((((((((((this.getMessagableId() != null ? this.getMessagableId().hashCode() : 0) * 31) + (this.getMessagableType() != null ? this.getMessagableType().hashCode() : 0)) * 31) + (this.title != null ? this.title.hashCode() : 0)) * 31) + (this.subtitle != null ? this.subtitle.hashCode() : 0)) * 31) + (this.tileType != null ? this.tileType.hashCode() : 0)) * 31) + (this.content != null ? this.content.hashCode() : 0)) * 31) + (this.position != null ? this.position.hashCode() : 0)) * 31) + (this.openInExternalBrowser ? 1 : 0)) * 31) + (this.imageUrl != null ? this.imageUrl.hashCode() : 0)) * 31) + (this.tileItems != null ? this.tileItems.hashCode() : 0)) * 31) + (this.playStoreUrl != null ? this.playStoreUrl.hashCode() : 0)) * 31) + (this.androidLink != null ? this.androidLink.hashCode() : 0);
    }

    @Override
    @Nullable
    public String toString() {
        return "BuildingTileMessagable(messagableId=" + this.getMessagableId() + ", messagableType=" + this.getMessagableType() + ", title=" + this.title + ", subtitle=" + this.subtitle + ", tileType=" + this.tileType + ", content=" + this.content + ", position=" + this.position + ", openInExternalBrowser=" + this.openInExternalBrowser + ", imageUrl=" + this.imageUrl + ", tileItems=" + this.tileItems + ", playStoreUrl=" + this.playStoreUrl + ", androidLink=" + this.androidLink + ")";
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The same reference is equal at once. Otherwise the other object must be a
        // BuildingTileMessagable whose every field matches, with Intrinsics.areEqual treating two
        // nulls as equal.
        if (this != other) {
            if (other instanceof BuildingTileMessagable) {
                BuildingTileMessagable that = (BuildingTileMessagable) other;
                if (Intrinsics.areEqual(this.getMessagableId(), that.getMessagableId()) && Intrinsics.areEqual(this.getMessagableType(), that.getMessagableType()) && Intrinsics.areEqual(this.title, that.title) && Intrinsics.areEqual(this.subtitle, that.subtitle) && Intrinsics.areEqual(this.tileType, that.tileType) && Intrinsics.areEqual(this.content, that.content) && Intrinsics.areEqual(this.position, that.position) && this.openInExternalBrowser == that.openInExternalBrowser && Intrinsics.areEqual(this.imageUrl, that.imageUrl) && Intrinsics.areEqual(this.tileItems, that.tileItems) && Intrinsics.areEqual(this.playStoreUrl, that.playStoreUrl) && Intrinsics.areEqual(this.androidLink, that.androidLink)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
