/*
 * The creator rebuilds the response list by reading a count and then that many
 * SubmitAnswerResponse entries, followed by the status name. equals and hashCode compare the list
 * and the status by value. getAnimation returns the status kept in this class, which is the same
 * value passed to BaseState.
 */
package com.garberen.android.ui.premoveinchecklist;

import android.os.Parcel;
import android.os.Parcelable;

import com.garberen.android.model.SubmitAnswerResponse;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

/**
 * State holding a list of SubmitAnswerResponse responses and the submit status. It is parcelled the same
 * way as AnswerSubmitState.
 */
public final class WithdrawAnswerState extends BaseState {
   public static final Parcelable.Creator<WithdrawAnswerState> CREATOR = new WithdrawAnswerState.WithdrawAnswerStateCreator();
   private final ArrayList<SubmitAnswerResponse> submitAnswerResponses;
   /**
    * Set from the same argument as the BaseState field, so both always hold the same SubmitStatus.
    */
   private final SubmitStatus animation;

   @Override
   public SubmitStatus getAnimation() {
      return this.animation;
   }

   public WithdrawAnswerState(ArrayList<SubmitAnswerResponse> submitAnswerResponse, SubmitStatus animation) {
      super(animation, null);
      this.submitAnswerResponses = submitAnswerResponse;
      this.animation = animation;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      ArrayList<SubmitAnswerResponse> responses = this.submitAnswerResponses;
      // The size is written before the entries, because the creator uses it to know how many
      // responses to read.
      parcel.writeInt(responses.size());
      Iterator<SubmitAnswerResponse> iterator = responses.iterator();

      while(iterator.hasNext()) {
         SubmitAnswerResponse response = iterator.next();
         response.writeToParcel(parcel, 0);
      }

      // The enum name comes last; on read it must match a SubmitStatus constant, or Enum.valueOf
      // throws.
      parcel.writeString(this.animation.name());
   }

   public int describeContents() {
      return 0;
   }

   public String toString() {
      return "WithdrawAnswerState(submitAnswerResponse=" + this.submitAnswerResponses + ", animation=" + this.getAnimation() + ")";
   }

   public int hashCode() {
      ArrayList<SubmitAnswerResponse> responses = this.submitAnswerResponses;
      // For example, an empty list (hash 1) and a null status give 1 * 31 + 0 = 31.
      int result = (responses != null ? responses.hashCode() : 0) * 31;
      SubmitStatus status = this.getAnimation();
      return result + (status != null ? status.hashCode() : 0);
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof WithdrawAnswerState) {
            WithdrawAnswerState state = (WithdrawAnswerState)other;
            // Intrinsics.areEqual treats two nulls as equal and otherwise uses equals, so the
            // lists match when their responses are equal element by element.
            if (Intrinsics.areEqual(this.submitAnswerResponses, state.submitAnswerResponses) && Intrinsics.areEqual(this.getAnimation(), state.getAnimation())) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public static final class WithdrawAnswerStateCreator implements Parcelable.Creator<WithdrawAnswerState> {
      public final WithdrawAnswerState createFromParcel(Parcel in) {
         int length = in.readInt();
         ArrayList<SubmitAnswerResponse> list = new ArrayList<>(length);

         // Decrements length once per response read, so a count of 0 leaves the list empty and the
         // next read is the status string.
         for(; length != 0; --length) {
            list.add(SubmitAnswerResponse.CREATOR.createFromParcel(in));
         }

         SubmitStatus animation = (SubmitStatus)Enum.valueOf(SubmitStatus.class, in.readString());
         // The restored state keeps the status read from the parcel, so a round trip keeps both
         // the responses and the status.
         return new WithdrawAnswerState(list, animation);
      }

      public final WithdrawAnswerState[] newArray(int size) {
         return new WithdrawAnswerState[size];
      }
   }
}
