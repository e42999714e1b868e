/*
 * Parcelable state that always has SubmitStatus.NONE and carries no data, so its parcel holds only
 * a marker int. It does not override equals or hashCode, so two instances are equal only if they
 * are the same object.
 */
package com.garberen.android.ui.premoveinchecklist;

import android.os.Parcel;
import android.os.Parcelable;

public final class DefaultState extends BaseState {
   public static final Parcelable.Creator<DefaultState> CREATOR = new DefaultState.DefaultStateCreator();

   public DefaultState() {
      super(SubmitStatus.NONE, null);
   }

   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeInt(1);
   }

   public int describeContents() {
      return 0;
   }

   public static final class DefaultStateCreator implements Parcelable.Creator<DefaultState> {
      public final DefaultState createFromParcel(Parcel in) {
         DefaultState state;
         // writeToParcel always writes 1, so a round trip gives a new DefaultState, while a zero
         // marker gives null.
         if (in.readInt() != 0) {
            state = new DefaultState();
         } else {
            state = null;
         }

         return state;
      }

      public final DefaultState[] newArray(int size) {
         return new DefaultState[size];
      }
   }
}
