/*
 * Carries one multiple-select answer record for JSON and parcel transfer: an id, the question id,
 * a value, the selected options and a _destroy marker. writeToParcel and the nested creator share
 * one field order, so any change to one must be mirrored in the other. equals, hashCode and
 * toString cover all five fields.
 */
package com.garberen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings({
    "unused", "WeakerAccess", "unchecked"
})
public final class MultipleSelectAnswerList implements Parcelable {
  @SerializedName("answer_options") private final List<MultipleSelectAnswerOptions> answerOptions;

  @SerializedName("question_id") private final String questionId;

  @SerializedName("value") private final String value;

  @SerializedName("id") private final String id;

  @SerializedName("_destroy") private final String isDestroy;

  public MultipleSelectAnswerList(String id, String questionId, String value,
      List<MultipleSelectAnswerOptions> answerOptions, String isDestroy) {
    this.answerOptions = answerOptions;
    this.questionId = questionId;
    this.value = value;
    this.id = id;
    this.isDestroy = isDestroy;
  }

  /** Uses null for every parameter whose bit is set in {@code mask}. */
  public MultipleSelectAnswerList(String id, String questionId, String value,
      List answerOptions, String isDestroy, int mask, DefaultConstructorMarker marker) {
    // Bits 2, 4, 8 and 0x10 null questionId, value, answerOptions and isDestroy respectively, and
    // id is never replaced. For example, mask 0x18 keeps id, questionId and value and nulls the
    // last two.
    this(id, (mask & 2) != 0 ? null : questionId, (mask & 4) != 0 ? null : value,
        (mask & 8) != 0 ? null : answerOptions, (mask & 0x10) != 0 ? null : isDestroy);
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public boolean equals(Object o) {
    if (this != o) {
      if (o instanceof MultipleSelectAnswerList) {
        MultipleSelectAnswerList other = (MultipleSelectAnswerList) o;
        if (Intrinsics.areEqual(this.id, other.id) && Intrinsics.areEqual(this.questionId,
            other.questionId) && Intrinsics.areEqual(this.value, other.value)
            && Intrinsics.areEqual(this.answerOptions, other.answerOptions)
            && Intrinsics.areEqual(this.isDestroy, other.isDestroy)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  // Adds each field's hash in turn from id to isDestroy, with null as 0, multiplying by 31 between
  // fields. It uses the same fields as equals.
  @Override public int hashCode() {
    int result = (this.id != null ? this.id.hashCode() : 0) * 31;
    result = (result + (this.questionId != null ? this.questionId.hashCode() : 0)) * 31;
    result = (result + (this.value != null ? this.value.hashCode() : 0)) * 31;
    result = (result + (this.answerOptions != null ? this.answerOptions.hashCode() : 0)) * 31;
    return result + (this.isDestroy != null ? this.isDestroy.hashCode() : 0);
  }

  @Override public String toString() {
    return "MultipleSelectAnswerList(id=" + this.id + ", questionId=" + this.questionId
        + ", value=" + this.value + ", answerOptions=" + this.answerOptions + ", isDestroy="
        + this.isDestroy + ")";
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.questionId);
    dest.writeString(this.value);
    // A 1 or 0 flag precedes the list so that a null list and an empty list come back as different
    // values. A null list writes only 0, while an empty list writes 1 and then a count of 0.
    if (this.answerOptions != null) {
      dest.writeInt(1);
      dest.writeInt(this.answerOptions.size());
      Iterator iterator = this.answerOptions.iterator();
      while (iterator.hasNext()) {
        MultipleSelectAnswerOptions option = (MultipleSelectAnswerOptions) iterator.next();
        option.writeToParcel(dest, 0);
      }
    } else {
      dest.writeInt(0);
    }

    // isDestroy comes after the options, so a reader must finish the option loop before reading
    // it.
    dest.writeString(this.isDestroy);
  }

  public static final Creator<MultipleSelectAnswerList> CREATOR =
      new MultipleSelectAnswerListCreator();

  public static final class MultipleSelectAnswerListCreator
      implements Parcelable.Creator<MultipleSelectAnswerList> {
    @Override public final MultipleSelectAnswerList createFromParcel(Parcel in) {
      String id = in.readString();
      String questionId = in.readString();
      String value = in.readString();
      List items;
      // Mirrors the writer: flag 0 gives a null list. Otherwise the count says how many
      // MultipleSelectAnswerOptions records follow, each consuming one string.
      if (in.readInt() != 0) {
        int numOfItems = in.readInt();
        items = new ArrayList(numOfItems);
        while (numOfItems != 0) {
          items.add(MultipleSelectAnswerOptions.CREATOR.createFromParcel(in));
          numOfItems--;
        }
      } else {
        items = null;
      }

      String isDestroy = in.readString();
      return new MultipleSelectAnswerList(id, questionId, value, items, isDestroy);
    }

    @Override public final MultipleSelectAnswerList[] newArray(int size) {
      return new MultipleSelectAnswerList[size];
    }
  }
}
