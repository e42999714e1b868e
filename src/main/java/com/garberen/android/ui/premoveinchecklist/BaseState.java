/*
 * Abstract Parcelable base for the shown states, holding their SubmitStatus. The public
 * constructor ignores its marker argument and only forwards to the private one.
 */
package com.garberen.android.ui.premoveinchecklist;

import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class BaseState implements Parcelable {
   private final SubmitStatus animation;

   public SubmitStatus getAnimation() {
      return this.animation;
   }

   private BaseState(SubmitStatus animation) {
      this.animation = animation;
   }

   public BaseState(SubmitStatus animation, DefaultConstructorMarker marker) {
      this(animation);
   }
}
