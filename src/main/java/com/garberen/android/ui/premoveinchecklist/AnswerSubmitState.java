/*
 * Parcelable state carrying a list of SubmitAnswerResponse objects together with a SubmitStatus.
 * writeToParcel writes the list size, then each response in list order, then the status name.
 * AnswerSubmitStateCreator reads those fields back in the same order, so the writer and the
 * creator must change together. equals and hashCode compare the list and the status by value.
 */
package com.garberen.android.ui.premoveinchecklist;

import android.os.Parcel;
import android.os.Parcelable;

import com.garberen.android.model.SubmitAnswerResponse;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class AnswerSubmitState extends BaseState {
   public static final Parcelable.Creator<AnswerSubmitState> CREATOR = new AnswerSubmitStateCreator();
   private final ArrayList<SubmitAnswerResponse> submitAnswerResponses;
   /**
    * Holds the same value that is passed to BaseState, and getAnimation below returns this copy
    * rather than the base field.
    */
   private final SubmitStatus animation;

   @Override
   public SubmitStatus getAnimation() {
      return this.animation;
   }

   public AnswerSubmitState(ArrayList<SubmitAnswerResponse> submitAnswerResponse, SubmitStatus animation) {
      super(animation, null);
      this.submitAnswerResponses = submitAnswerResponse;
      this.animation = animation;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      ArrayList<SubmitAnswerResponse> responses = this.submitAnswerResponses;
      // The size goes first so that the creator knows how many responses to read before it reaches
      // the status string.
      parcel.writeInt(responses.size());
      Iterator<SubmitAnswerResponse> iterator = responses.iterator();

      while(iterator.hasNext()) {
         SubmitAnswerResponse response = iterator.next();
         response.writeToParcel(parcel, 0);
      }

      // The status is stored by its enum name, so on read the string must match an existing
      // SubmitStatus constant.
      parcel.writeString(this.animation.name());
   }

   public int describeContents() {
      return 0;
   }

   public String toString() {
      return "AnswerSubmitState(submitAnswerResponse=" + this.submitAnswerResponses + ", animation=" + this.getAnimation() + ")";
   }

   public int hashCode() {
      ArrayList<SubmitAnswerResponse> responses = this.submitAnswerResponses;
      // For example, a null list and a null status give 0 * 31 + 0 = 0.
      int result = (responses != null ? responses.hashCode() : 0) * 31;
      SubmitStatus status = this.getAnimation();
      return result + (status != null ? status.hashCode() : 0);
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof AnswerSubmitState) {
            AnswerSubmitState state = (AnswerSubmitState)other;
            if (Intrinsics.areEqual(this.submitAnswerResponses, state.submitAnswerResponses) && Intrinsics.areEqual(this.getAnimation(), state.getAnimation())) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public static final class AnswerSubmitStateCreator implements Parcelable.Creator<AnswerSubmitState> {
      public final AnswerSubmitState createFromParcel(Parcel in) {
         int length = in.readInt();
         ArrayList<SubmitAnswerResponse> list = new ArrayList<>(length);

         // Counts length down to zero and reads one response per step, so a size of 0 gives an
         // empty list.
         for(; length != 0; --length) {
            list.add(SubmitAnswerResponse.CREATOR.createFromParcel(in));
         }

         // Enum.valueOf throws if the string is not the name of a SubmitStatus constant.
         SubmitStatus animation = (SubmitStatus)Enum.valueOf(SubmitStatus.class, in.readString());
         return new AnswerSubmitState(list, animation);
      }

      public final AnswerSubmitState[] newArray(int size) {
         return new AnswerSubmitState[size];
      }
   }
}
