/*
 * Holds one question's submitted answer, either a single choice value or a list of values, with
 * Gson key names for JSON. equals, hashCode and toString all cover the same three fields.
 */
package com.garberen.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/** A representation of the answer to a given question. */
@SuppressWarnings("unused")
public final class AnswerSubmission {
  @SerializedName("question_id")
  private final String questionId;

  @SerializedName("choice_value")
  private final String choiceValue;

  @SerializedName("choice_values")
  private final List<String> choiceValues;

  public AnswerSubmission(String questionId, String choiceValue, List<String> choiceValues) {
    this.questionId = questionId;
    this.choiceValue = choiceValue;
    this.choiceValues = choiceValues;
  }

  /** Uses null for every parameter whose bit is set in {@code mask}. */
  public AnswerSubmission(String questionId, String choiceValue, List choiceValues, int mask,
      DefaultConstructorMarker marker) {
    // Only bits 2 and 4 are checked, so questionId is always kept. For example, mask 6 nulls both
    // choiceValue and choiceValues, while mask 2 nulls only choiceValue and keeps the list.
    this(questionId, (mask & 2) != 0 ? null : choiceValue, (mask & 4) != 0 ? null : choiceValues);
  }

  @Override public boolean equals(Object o) {
    if (this != o) {
      if (o instanceof AnswerSubmission) {
        AnswerSubmission other = (AnswerSubmission) o;
        if (Intrinsics.areEqual(this.questionId, other.questionId) && Intrinsics.areEqual(this.choiceValue,
                other.choiceValue) && Intrinsics.areEqual(this.choiceValues, other.choiceValues)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  /**
   * Combines the fields as (hash(questionId) * 31 + hash(choiceValue)) * 31 + hash(choiceValues),
   * with each null counting as 0.
   */
  @Override public int hashCode() {
    String value = this.questionId;
    int result = (value != null ? value.hashCode() : 0) * 31;
    value = this.choiceValue;
    result = (result + (value != null ? value.hashCode() : 0)) * 31;
    List values = this.choiceValues;
    return result + (values != null ? values.hashCode() : 0);
  }

  public String toString() {
    return "AnswerSubmission(questionId=" + this.questionId + ", choiceValue=" + this.choiceValue
        + ", choiceValues=" + this.choiceValues + ")";
  }
}
