/*
 * Singleton Kotlin function of arity one whose invoke casts the argument to CheckBox and returns
 * isChecked boxed, throwing ClassCastException for any other type.
 */
package com.garberen.android.ui.premoveinchecklist;

import android.widget.CheckBox;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IsCheckedSelector extends Lambda implements Function1 {
   public static final IsCheckedSelector INSTANCE = new IsCheckedSelector();

   public final boolean isChecked(CheckBox checkBox) {
      return checkBox.isChecked();
   }

   @Override
   public Object invoke(Object checkBox) {
      return this.isChecked((CheckBox)checkBox);
   }

   IsCheckedSelector() {
      super(1);
   }
}
