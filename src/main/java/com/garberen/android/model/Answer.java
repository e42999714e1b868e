/*
 * Models an answer to one survey question as a sealed hierarchy with four kinds: one chosen
 * Option, a list of selected Options, free text, or an int picked from a range, each tied to a
 * question id. Each subtype is Parcelable, and its nested Creator rebuilds it by reading fields in
 * exactly the order its writeToParcel writes them. Each subtype also keeps the question id in its
 * own field and overrides getQuestionId to return it. Each bases equals and hashCode on its
 * payload plus that id.
 */
package com.garberen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Represent a answer to a question in a {@link Survey}.
 */
public abstract sealed class Answer implements Parcelable {
  /**
   * Receives the question id from each subtype's constructor. All four subtypes override
   * getQuestionId with their own copy, so the base getter below is not reached through them.
   */
  private final String questionId;

  /**
   * Private, so only the classes nested in this file can extend Answer, which matches the sealed
   * declaration.
   */
  private Answer(String questionId) {
    this.questionId = questionId;
  }

  public String getQuestionId() {
    return questionId;
  }

  /**
   * A {@link Answer} which represents one of the question's choices.
   */
  public static final class MultipleChoiceAnswer extends Answer {
    private final Option choice;
    private final String questionId;

    /**
     * writeToParcel calls choice.writeToParcel, so an instance that gets parcelled needs a
     * non-null choice.
     */
    public MultipleChoiceAnswer(Option choice, String questionId) {
      super(questionId);
      this.choice = choice;
      this.questionId = questionId;
    }

    @Override public int describeContents() {
      return 0;
    }

    /**
     * Writes the option's own parcel form first and then the question id.
     * MultipleChoiceAnswerCreator reads them back in this exact order, so the two methods must
     * change together.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
      choice.writeToParcel(dest, 0);
      dest.writeString(getQuestionId());
    }

    /**
     * Uses the usual 31-multiplier combination of choice and question id, with null counting as 0.
     * It uses the same two fields as equals.
     */
    @Override public int hashCode() {
      int result = choice != null ? choice.hashCode() : 0;
      result = 31 * result + (getQuestionId() != null ? getQuestionId().hashCode() : 0);
      return result;
    }

    @Override public boolean equals(Object o) {
      if (this == o) return true;
      // The instanceof test rejects the other Answer subtypes, so a FreeTextAnswer and a
      // MultipleChoiceAnswer for the same question are never equal.
      if (!(o instanceof MultipleChoiceAnswer)) return false;

      MultipleChoiceAnswer that = (MultipleChoiceAnswer) o;

      return
            (choice != null ? choice.equals(that.choice) : that.choice == null)
            && (getQuestionId() != null
            ? getQuestionId().equals(that.getQuestionId())
            : that.getQuestionId() == null);
    }

    @Override public String toString() {
      return "MultipleChoiceAnswer("
            + "choice="
            + choice
            + ", questionId="
            + getQuestionId()
            + ")";
    }

    public final Option getChoice() {
      return choice;
    }

    @Override public String getQuestionId() {
      return questionId;
    }

    /**
     * Android's Parcelable machinery looks up this static CREATOR field to rebuild instances from
     * a Parcel.
     */
    public static final Creator<MultipleChoiceAnswer> CREATOR =
          new MultipleChoiceAnswerCreator();

    public static final class MultipleChoiceAnswerCreator
          implements Parcelable.Creator<MultipleChoiceAnswer> {
      /**
       * Option.CREATOR consumes the option's fields from the parcel before the trailing question
       * id string is read.
       */
      @Override public final MultipleChoiceAnswer createFromParcel(Parcel in) {
        Option option = Option.CREATOR.createFromParcel(in);
        return new MultipleChoiceAnswer(
              option,
              in.readString()
        );
      }

      @Override public final MultipleChoiceAnswer[] newArray(int size) {
        return new MultipleChoiceAnswer[size];
      }
    }
  }

  /**
   * A {@link Answer} which represents the choices selected for a multiple-select question.
   */
  public static final class MultipleSelectAnswer extends Answer {
    private final List<Option> choices;
    private final String questionId;

    public MultipleSelectAnswer(List<Option> choices, String questionId) {
      super(questionId);
      this.choices = choices;
      this.questionId = questionId;
    }

    @Override public int describeContents() {
      return 0;
    }

    /**
     * Layout is the option count, then each option in list order, then the question id. The
     * leading count tells the creator how many Option records to read before the final string.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(choices.size());
      for (Option choice : choices) {
        choice.writeToParcel(dest, 0);
      }

      dest.writeString(getQuestionId());
    }

    @Override public int hashCode() {
      int result = choices != null ? choices.hashCode() : 0;
      result = 31 * result + (getQuestionId() != null ? getQuestionId().hashCode() : 0);
      return result;
    }

    @Override public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof MultipleSelectAnswer)) return false;

      MultipleSelectAnswer that = (MultipleSelectAnswer) o;

      // List.equals is order-sensitive, so the same options selected in a different order give
      // unequal answers and usually different hash codes.
      return
            (choices != null ? choices.equals(that.choices) : that.choices == null)
            && (getQuestionId() != null
            ? getQuestionId().equals(that.getQuestionId())
            : that.getQuestionId() == null);
    }

    @Override public String toString() {
      return "MultipleSelectAnswer("
            + "choices="
            + choices
            + ", questionId="
            + getQuestionId()
            + ")";
    }

    public final List<Option> getChoices() {
      return choices;
    }

    @Override public String getQuestionId() {
      return questionId;
    }

    public static final Creator<MultipleSelectAnswer> CREATOR =
          new MultipleSelectAnswerCreator();

    public static final class MultipleSelectAnswerCreator
          implements Parcelable.Creator<MultipleSelectAnswer> {
      @Override public final MultipleSelectAnswer createFromParcel(Parcel in) {
        ArrayList<Option> choices;

        // Reads the count that writeToParcel wrote first and loops that many times. A count of 0
        // yields an empty list, never null.
        int size = in.readInt();
        choices = new ArrayList(size);
        while (size != 0) {
          choices.add(Option.CREATOR.createFromParcel(in));
          size--;
        }

        return new MultipleSelectAnswer(
              choices,
              in.readString()
        );
      }

      @Override public final MultipleSelectAnswer[] newArray(int size) {
        return new MultipleSelectAnswer[size];
      }
    }
  }

  /**
   * A {@link Answer} which represents a user entered text for a question.
   */
  public static final class FreeTextAnswer extends Answer {
    private final String text;
    private final String questionId;

    public FreeTextAnswer(String text, String questionId) {
      super(questionId);
      this.text = text;
      this.questionId = questionId;
    }

    @Override public int describeContents() {
      return 0;
    }

    /**
     * Text and question id are written as two strings, and the creator passes them back as the
     * first and second constructor arguments. Swapping either order would exchange the two values.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.text);
      dest.writeString(this.getQuestionId());
    }

    @Override public int hashCode() {
      int result = text != null ? text.hashCode() : 0;
      result = 31 * result + (getQuestionId() != null ? getQuestionId().hashCode() : 0);
      return result;
    }

    @Override public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof FreeTextAnswer)) return false;

      FreeTextAnswer that = (FreeTextAnswer) o;

      return
            (text != null ? text.equals(that.text) : that.text == null)
            && (getQuestionId() != null
            ? getQuestionId().equals(that.getQuestionId())
            : that.getQuestionId() == null);
    }

    @Override public String toString() {
      return "FreeTextAnswer("
            + "text="
            + text
            + ", questionId="
            + getQuestionId()
            + ")";
    }

    public final String getText() {
      return text;
    }

    @Override public String getQuestionId() {
      return questionId;
    }

    public static final Creator<FreeTextAnswer> CREATOR =
          new FreeTextAnswerCreator();

    public static final class FreeTextAnswerCreator
          implements Parcelable.Creator<FreeTextAnswer> {
      @Override public final FreeTextAnswer createFromParcel(Parcel in) {
        return new FreeTextAnswer(
              in.readString(),
              in.readString()
        );
      }

      @Override public final FreeTextAnswer[] newArray(int size) {
        return new FreeTextAnswer[size];
      }
    }
  }

  /**
   * A {@link Answer} which represents the value chosen on a range question.
   */
  public static final class RangeAnswer extends Answer {
    private final int value;
    private final String questionId;

    public RangeAnswer(int value, String questionId) {
      super(questionId);
      this.value = value;
      this.questionId = questionId;
    }

    @Override public int describeContents() {
      return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(this.value);
      dest.writeString(this.getQuestionId());
    }

    /**
     * Computes value times 31 plus the question id's hash. For example, value 3 with a null
     * question id gives 93.
     */
    @Override public int hashCode() {
      return (this.value * 31) + (getQuestionId() != null ? getQuestionId().hashCode() : 0);
    }

    @Override public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof RangeAnswer)) return false;

      RangeAnswer that = (RangeAnswer) o;

      // The int value compares with ==, and the question id uses the same null-safe test as the
      // other subtypes.
      return this.value == that.value
            && (getQuestionId() != null ? getQuestionId().equals(that.getQuestionId())
            : that.getQuestionId() == null);
    }

    @Override public String toString() {
      return "RangeAnswer("
            + "value="
            + value
            + ", questionId="
            + getQuestionId()
            + ")";
    }

    public final int getValue() {
      return value;
    }

    @Override public String getQuestionId() {
      return questionId;
    }

    public static final Creator<RangeAnswer> CREATOR = new RangeAnswerCreator();

    public static final class RangeAnswerCreator implements Parcelable.Creator<RangeAnswer> {
      /**
       * Reads the int first because writeToParcel writes the value before the question id.
       */
      @Override public final RangeAnswer createFromParcel(Parcel in) {
        return new RangeAnswer(
              in.readInt(),
              in.readString()
        );
      }

      @Override public final RangeAnswer[] newArray(int size) {
        return new RangeAnswer[size];
      }
    }
  }
}
