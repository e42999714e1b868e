/*
 * Parcelable state carrying a list of SurveyAnswer objects together with a SubmitStatus.
 * writeToParcel writes the list size, then each answer in list order, then the status name.
 * GetAnswerStateCreator rebuilds the list from that count and then reads the status, so the two
 * must keep the same order. equals and hashCode compare the list and the status by value.
 */
package com.garberen.android.ui.premoveinchecklist;

import android.os.Parcel;
import android.os.Parcelable;

import com.garberen.android.model.SurveyAnswer;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class GetAnswerState extends BaseState {
   public static final Parcelable.Creator<GetAnswerState> CREATOR = new GetAnswerState.GetAnswerStateCreator();
   private final ArrayList<SurveyAnswer> answers;
   /**
    * Holds the same status that is handed to BaseState, and the overriding getAnimation reads this
    * field.
    */
   private final SubmitStatus animation;

   @Override
   public SubmitStatus getAnimation() {
      return this.animation;
   }

   /**
    * Returns the stored list itself, so any change the caller makes is seen by this state and
    * affects its equals and hashCode.
    */
   public final ArrayList<SurveyAnswer> getAnswers() {
      return this.answers;
   }

   public GetAnswerState(ArrayList<SurveyAnswer> answers, SubmitStatus animation) {
      super(animation, null);
      this.answers = answers;
      this.animation = animation;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      ArrayList<SurveyAnswer> answerList = this.answers;
      // The count must come before the answers so that the creator knows where the status string
      // starts.
      parcel.writeInt(answerList.size());
      Iterator<SurveyAnswer> iterator = answerList.iterator();

      while(iterator.hasNext()) {
         SurveyAnswer answer = iterator.next();
         answer.writeToParcel(parcel, 0);
      }

      parcel.writeString(this.animation.name());
   }

   public int describeContents() {
      return 0;
   }

   public String toString() {
      return "GetAnswerState(answers=" + this.answers + ", animation=" + this.getAnimation() + ")";
   }

   public int hashCode() {
      ArrayList<SurveyAnswer> answerList = this.answers;
      // For example, an empty list (hash 1) and a null status give 1 * 31 + 0 = 31.
      int result = (answerList != null ? answerList.hashCode() : 0) * 31;
      SubmitStatus status = this.getAnimation();
      return result + (status != null ? status.hashCode() : 0);
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof GetAnswerState) {
            GetAnswerState state = (GetAnswerState)other;
            if (Intrinsics.areEqual(this.answers, state.answers) && Intrinsics.areEqual(this.getAnimation(), state.getAnimation())) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public static final class GetAnswerStateCreator implements Parcelable.Creator<GetAnswerState> {
      public final GetAnswerState createFromParcel(Parcel in) {
         int length = in.readInt();
         ArrayList<SurveyAnswer> list = new ArrayList<>(length);

         // Reads exactly length answers, one per step, and a count of 0 leaves the list empty.
         for(; length != 0; --length) {
            list.add(SurveyAnswer.CREATOR.createFromParcel(in));
         }

         // The string must be a SubmitStatus constant name, otherwise Enum.valueOf throws.
         SubmitStatus animation = (SubmitStatus)Enum.valueOf(SubmitStatus.class, in.readString());
         return new GetAnswerState(list, animation);
      }

      public final GetAnswerState[] newArray(int size) {
         return new GetAnswerState[size];
      }
   }
}
