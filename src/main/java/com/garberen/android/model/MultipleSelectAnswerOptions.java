/*
 * Wraps a single selected option id for JSON and parcel transfer. Equality, hashing and the parcel
 * form all rest on that one string.
 */
package com.garberen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings({
    "unused", "WeakerAccess"
})
public final class MultipleSelectAnswerOptions implements Parcelable {
  @SerializedName("option_id")
  private final String optionId;

  // Passes mask 1, which makes the masking constructor replace the id with null, so this yields an
  // option with no id.
  public MultipleSelectAnswerOptions() {
    this(null, 1, null);
  }

  public MultipleSelectAnswerOptions(String optionId) {
    this.optionId = optionId;
  }

  /** Uses null for the option id when bit 1 is set in {@code mask}. */
  public MultipleSelectAnswerOptions(String optionId, int mask, DefaultConstructorMarker marker) {
    // Only bit 1 is examined, and any other bits leave the id as given.
    this((mask & 1) != 0 ? null : optionId);
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public boolean equals(Object o) {
    if (this != o) {
      if (o instanceof MultipleSelectAnswerOptions) {
        MultipleSelectAnswerOptions other = (MultipleSelectAnswerOptions) o;
        if (Intrinsics.areEqual(this.optionId, other.optionId)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  // A null id hashes to 0, matching equals, under which two options without ids are equal.
  @Override public int hashCode() {
    return this.optionId != null ? this.optionId.hashCode() : 0;
  }

  @Override public String toString() {
    return "MultipleSelectAnswerOptions(optionId=" + this.optionId + ")";
  }

  // The id is the entire parcel record, and the creator reads it back with a single readString.
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.optionId);
  }

  public static final Creator<MultipleSelectAnswerOptions> CREATOR =
      new MultipleSelectAnswerOptionsCreator();

  public static final class MultipleSelectAnswerOptionsCreator
      implements Parcelable.Creator<MultipleSelectAnswerOptions> {
    @Override public final MultipleSelectAnswerOptions createFromParcel(Parcel in) {
      return new MultipleSelectAnswerOptions(in.readString());
    }

    @Override public final MultipleSelectAnswerOptions[] newArray(int size) {
      return new MultipleSelectAnswerOptions[size];
    }
  }
}
