/*
 * Holds a survey: its id, name, optional introduction, a starting question id, a maximum progress
 * value, a lease-renewal flag and its list of questions. findQuestion resolves a question id, such
 * as the one from getFirstQuestionId, to a Question from that list. The survey is Parcelable, with
 * the question list written as a count followed by each question's own parcel form. SurveyCreator
 * reads everything back in the same order.
 */
package com.garberen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;

/** Representation of a {@code Survey} object. */
@SuppressWarnings({
    "WeakerAccess", "unused", "unchecked"
})
public final class Survey implements Parcelable {

  /** Survey ID. */
  @SerializedName("id")
  private final String id;

  /** Name of the survey. */
  @SerializedName("name")
  private final String name;

  /** Introductory text; may be null or empty. */
  @SerializedName("introduction")
  private final String introduction;

  // When passed to findQuestion, this id must match some question's id, or the lookup throws.
  @SerializedName("first_question_id") private final String firstQuestionId;

  /** Maximum survey progress. */
  @SerializedName("max_progress")
  private final int maxProgress;

  // Parcelled as int 1 or 0, and the creator treats any nonzero int as true.
  @SerializedName("for_lease_renewal") private final boolean forLeaseRenewal;

  // Must be non-null for findQuestion and writeToParcel, which iterate and size it directly.
  @SerializedName("questions") private final List<Question> questions;

  public Survey(String id, String name, String introduction, String firstQuestionId,
                int maxProgress, boolean forLeaseRenewal, List<Question> questions) {
    this.id = id;
    this.name = name;
    this.introduction = introduction;
    this.firstQuestionId = firstQuestionId;
    this.maxProgress = maxProgress;
    this.forLeaseRenewal = forLeaseRenewal;
    this.questions = questions;
  }

  public final String getFirstQuestionId() {
    return this.firstQuestionId;
  }

  public final boolean isForLeaseRenewal() {
    return this.forLeaseRenewal;
  }

  // True only for a non-null, non-empty string, so whitespace-only text still counts as an
  // introduction.
  public final boolean hasIntroduction() {
    return !(this.introduction == null || this.introduction.length() == 0);
  }

  // Scans the list in order and returns the first question whose id equals questionId under a
  // null-safe test, so a null argument matches a question with a null id. With no match it throws
  // NoSuchElementException instead of returning null.
  public final Question findQuestion(String questionId) {
    Iterator iterator = this.questions.iterator();

    while (iterator.hasNext()) {
      Object element = iterator.next();
      Question it = (Question) element;
      if (Intrinsics.areEqual(it.getId(), questionId)) {
        return it;
      }
    }

    throw new NoSuchElementException("Collection contains no element matching the predicate.");
  }

  @Override public int describeContents() {
    return 0;
  }

  // This order must match SurveyCreator exactly: four strings, max progress, the lease flag as an
  // int, the question count, then each question.
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.name);
    dest.writeString(this.introduction);
    dest.writeString(this.firstQuestionId);
    dest.writeInt(this.maxProgress);
    dest.writeInt(this.forLeaseRenewal ? 1 : 0);
    dest.writeInt(this.questions.size());
    Iterator iterator = this.questions.iterator();

    while (iterator.hasNext()) {
      Question question = (Question) iterator.next();
      question.writeToParcel(dest, 0);
    }
  }

  public static final Creator<Survey> CREATOR = new SurveyCreator();

  public static final class SurveyCreator implements Parcelable.Creator<Survey> {
    @Override public final Survey createFromParcel(Parcel in) {
      String id = in.readString();
      String name = in.readString();
      String introduction = in.readString();
      String firstQuestionId = in.readString();
      int maxProgress = in.readInt();
      boolean forLeaseRenewal = in.readInt() != 0;
      // The count lets the loop read exactly as many Question records as writeToParcel wrote. A
      // count of 0 yields an empty list.
      int numOfQuestions = in.readInt();
      List questions = new ArrayList(numOfQuestions);
      while (numOfQuestions != 0) {
        questions.add(Question.CREATOR.createFromParcel(in));
        --numOfQuestions;
      }

      return new Survey(id, name, introduction, firstQuestionId, maxProgress, forLeaseRenewal, (List<Question>) questions);
    }

    @Override public final Survey[] newArray(int size) {
      return new Survey[size];
    }
  }

  public final String getId() {
    return this.id;
  }

  public final String getIntroduction() {
    return this.introduction;
  }

  public final int getMaxProgress() {
    return this.maxProgress;
  }

  public final String getName() {
    return this.name;
  }

  public final List<Question> getQuestions() {
    return this.questions;
  }

  @Override public boolean equals(Object o) {
    if (this != o) {
      if (o instanceof Survey) {
        Survey other = (Survey) o;
        if (Intrinsics.areEqual(this.id, other.id) && Intrinsics.areEqual(this.name, other.name) && Intrinsics.areEqual(
            this.introduction, other.introduction) && Intrinsics.areEqual(this.firstQuestionId,
            other.firstQuestionId) && this.maxProgress == other.maxProgress
            && this.forLeaseRenewal == other.forLeaseRenewal && Intrinsics.areEqual(this.questions,
            other.questions)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  // Adds each field's hash in turn, with null strings as 0 and the flag as 1 or 0, multiplying the
  // running sum by 31 before the next field. It covers the same seven fields as equals.
  @Override public int hashCode() {
    String value = this.id;
    int result = (value != null ? value.hashCode() : 0) * 31;
    value = this.name;
    result = (result + (value != null ? value.hashCode() : 0)) * 31;
    value = this.introduction;
    result = (result + (value != null ? value.hashCode() : 0)) * 31;
    value = this.firstQuestionId;
    result = ((result + (value != null ? value.hashCode() : 0)) * 31 + this.maxProgress) * 31;
    int leaseRenewal = this.forLeaseRenewal ? 1 : 0;

    result = (result + leaseRenewal) * 31;
    List questionList = this.questions;
    return result + (questionList != null ? questionList.hashCode() : 0);
  }

  public String toString() {
    return "Survey(id=" + this.id + ", name=" + this.name + ", introduction=" + this.introduction
        + ", firstQuestionId=" + this.firstQuestionId + ", maxProgress=" + this.maxProgress
        + ", forLeaseRenewal=" + this.forLeaseRenewal + ", questions=" + this.questions + ")";
  }
}
