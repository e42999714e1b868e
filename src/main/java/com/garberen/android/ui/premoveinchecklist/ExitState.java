/*
 * Parcelable state that always has SubmitStatus.NONE and holds an optional toast message and two
 * flags, successfulExit and showOutroDialog. The fields go into the parcel as a string and two
 * ints, and ExitStateCreator reads them back in that order. equals and hashCode compare all three
 * fields.
 */
package com.garberen.android.ui.premoveinchecklist;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ExitState extends BaseState {
   public static final Parcelable.Creator<ExitState> CREATOR = new ExitState.ExitStateCreator();
   private final String toastMessage;
   private final boolean successfulExit;
   private final boolean showOutroDialog;

   // Kotlin default-argument constructor: each set bit in mask takes that parameter's default
   public ExitState(String toastMessage, boolean successfulExit, boolean isShowOutroDialog, int mask, DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? null : toastMessage, (mask & 2) != 0 ? false : successfulExit, (mask & 4) != 0 ? false : isShowOutroDialog);
   }

   public final String getToastMessage() {
      return this.toastMessage;
   }

   public final boolean isSuccessfulExit() {
      return this.successfulExit;
   }

   public final boolean isShowOutroDialog() {
      return this.showOutroDialog;
   }

   public ExitState(String toastMessage, boolean successfulExit, boolean isShowOutroDialog) {
      super(SubmitStatus.NONE, null);
      this.toastMessage = toastMessage;
      this.successfulExit = successfulExit;
      this.showOutroDialog = isShowOutroDialog;
   }

   public ExitState() {
      // Mask 7 sets bits 1, 2 and 4, so all three parameters take their defaults: null, false and
      // false.
      this(null, false, false, 7, null);
   }

   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.toastMessage);
      // Each boolean is written as 1 or 0, and the creator treats any nonzero int as true.
      parcel.writeInt(this.successfulExit ? 1 : 0);
      parcel.writeInt(this.showOutroDialog ? 1 : 0);
   }

   public int describeContents() {
      return 0;
   }

   public String toString() {
      return "ExitState(toastMessage=" + this.toastMessage + ", successfulExit=" + this.successfulExit + ", showOutroDialog=" + this.showOutroDialog + ")";
   }

   public int hashCode() {
      String message = this.toastMessage;
      int result = (message != null ? message.hashCode() : 0) * 31;
      // For example, a null message with successfulExit true and showOutroDialog false gives (0 *
      // 31 + 1) * 31 + 0 = 31.
      result = (result + (this.successfulExit ? 1 : 0)) * 31;
      return result + (this.showOutroDialog ? 1 : 0);
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof ExitState) {
            ExitState state = (ExitState)other;
            if (Intrinsics.areEqual(this.toastMessage, state.toastMessage) && this.successfulExit == state.successfulExit && this.showOutroDialog == state.showOutroDialog) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public static final class ExitStateCreator implements Parcelable.Creator<ExitState> {
      public final ExitState createFromParcel(Parcel in) {
         // Java evaluates arguments left to right, so the string and the two ints are read in the
         // order writeToParcel wrote them.
         return new ExitState(in.readString(), in.readInt() != 0, in.readInt() != 0);
      }

      public final ExitState[] newArray(int size) {
         return new ExitState[size];
      }
   }
}
