/*
 * Parcelable state holding a PreMoveInSurvey together with a SubmitStatus. copy and copy$default
 * build a new state, so a caller can replace only the survey or only the status. The parcel holds
 * the survey's own data followed by the status name, and LoadedStateCreator reads them back in
 * that order.
 */
package com.garberen.android.ui.premoveinchecklist;

import android.os.Parcel;
import android.os.Parcelable;

import com.garberen.android.model.PreMoveInSurvey;

import kotlin.jvm.internal.Intrinsics;

public final class LoadedState extends BaseState {
   public static final Parcelable.Creator<LoadedState> CREATOR = new LoadedState.LoadedStateCreator();
   private final PreMoveInSurvey survey;
   private final SubmitStatus animation;

   @Override
   public SubmitStatus getAnimation() {
      return this.animation;
   }

   public final PreMoveInSurvey getSurvey() {
      return this.survey;
   }

   public LoadedState(PreMoveInSurvey survey, SubmitStatus animation) {
      super(animation, null);
      this.survey = survey;
      this.animation = animation;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      // The survey writes itself first, and the creator reads it through PreMoveInSurvey.CREATOR
      // before the status string, so this order must stay.
      this.survey.writeToParcel(parcel, 0);
      parcel.writeString(this.animation.name());
   }

   // Kotlin default-argument copy: each set bit in mask keeps this state's current value
   public static LoadedState copy$default(LoadedState state, PreMoveInSurvey survey, SubmitStatus animation, int mask, Object marker) {
      if ((mask & 1) != 0) {
         survey = state.survey;
      }

      if ((mask & 2) != 0) {
         animation = state.getAnimation();
      }

      // For example, mask 1 with animation NONE keeps the old survey and gives a new state whose
      // status is NONE.
      return state.copy(survey, animation);
   }

   /**
    * Always returns a new instance; the receiver is unchanged because both of its fields are
    * final.
    */
   public final LoadedState copy(PreMoveInSurvey survey, SubmitStatus animation) {
      return new LoadedState(survey, animation);
   }

   public int describeContents() {
      return 0;
   }

   public String toString() {
      return "LoadedState(survey=" + this.survey + ", animation=" + this.getAnimation() + ")";
   }

   public int hashCode() {
      PreMoveInSurvey currentSurvey = this.survey;
      // For example, a null survey and a null status give 0 * 31 + 0 = 0.
      int result = (currentSurvey != null ? currentSurvey.hashCode() : 0) * 31;
      SubmitStatus status = this.getAnimation();
      return result + (status != null ? status.hashCode() : 0);
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof LoadedState) {
            LoadedState state = (LoadedState)other;
            if (Intrinsics.areEqual(this.survey, state.survey) && Intrinsics.areEqual(this.getAnimation(), state.getAnimation())) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public static final class LoadedStateCreator implements Parcelable.Creator<LoadedState> {
      public final LoadedState createFromParcel(Parcel in) {
         // Arguments are evaluated left to right, so the survey is read before the status name,
         // and Enum.valueOf throws on a name that is not a SubmitStatus constant.
         return new LoadedState(PreMoveInSurvey.CREATOR.createFromParcel(in), (SubmitStatus)Enum.valueOf(SubmitStatus.class, in.readString()));
      }

      public final LoadedState[] newArray(int size) {
         return new LoadedState[size];
      }
   }
}
