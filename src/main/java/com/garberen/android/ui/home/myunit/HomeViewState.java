/*
 * Holds one immutable snapshot of the home screen: a loading flag, an error value, the current
 * user and two one-off flags for logging out and for prompting. Changes are made by copying,
 * either through copy with all five values or through copyWithDefaults, whose bit mask picks which
 * fields keep their current value. The no-argument constructor routes through the masked
 * constructor with every bit set. That gives a state that is not loading, has NoError and no user,
 * and has both flags false. equals and hashCode compare all five fields, so two states with the
 * same values are interchangeable.
 */
package com.garberen.android.ui.home.myunit;

import com.garberen.android.model.User;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HomeViewState {

    private final boolean isLoading;

    /**
     * Never null, because both the main constructor and copy reject a null error. NoError stands
     * for the absence of an error.
     */
    private final HomeViewError error;

    /**
     * May be null, which is also the default when no user is given.
     */
    private final User user;

    private final boolean shouldLogout;

    private final boolean shouldPromptShapeshifter;

    /**
     * error is checked first, so passing null throws before any field is assigned.
     */
    public HomeViewState(boolean isLoading, HomeViewError error, User user, boolean shouldLogout, boolean shouldPromptShapeshifter) {
        Intrinsics.checkNotNullParameter(error, "error");
        this.isLoading = isLoading;
        this.error = error;
        this.user = user;
        this.shouldLogout = shouldLogout;
        this.shouldPromptShapeshifter = shouldPromptShapeshifter;
    }

    public final HomeViewError getError() {
        return error;
    }

    public final boolean getShouldLogout() {
        return shouldLogout;
    }

    public final boolean getShouldPromptShapeshifter() {
        return shouldPromptShapeshifter;
    }

    public final User getUser() {
        return user;
    }

    public final boolean isLoading() {
        return isLoading;
    }

    // Each set bit in the mask replaces the matching argument with its default value.
    public HomeViewState(boolean isLoading, HomeViewError error, User user, boolean shouldLogout, boolean shouldPromptShapeshifter, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? false : isLoading, (mask & 2) != 0 ? HomeViewError.NoError.INSTANCE : error, (mask & 4) != 0 ? null : user, (mask & 8) != 0 ? false : shouldLogout, (mask & 16) != 0 ? false : shouldPromptShapeshifter);
    }

    public HomeViewState() {
        // Mask 31 is 1+2+4+8+16, so every one of the five arguments is replaced by its default,
        // and the nulls and falses passed here are ignored.
        this(false, null, null, false, false, 31, null);
    }

    /**
     * A set bit keeps the current field instead of the argument. For example, mask 30 (2+4+8+16)
     * changes only isLoading, and mask 0 takes every argument. unused is never read.
     */
    public static HomeViewState copyWithDefaults(
            HomeViewState homeViewState,
            boolean isLoading,
            HomeViewError error,
            User user,
            boolean shouldLogout,
            boolean shouldPromptShapeshifter,
            int mask,
            Object unused
    ) {
        // Goes through copy, so a null error that the mask lets through still throws there. For
        // example, mask 0 with a null error fails.
        return homeViewState.copy(
                (mask & 1) != 0 ? homeViewState.isLoading : isLoading, (mask & 2) != 0 ? homeViewState.error : error,
                (mask & 4) != 0 ? homeViewState.user : user, (mask & 8) != 0 ? homeViewState.shouldLogout : shouldLogout,
                (mask & 16) != 0 ? homeViewState.shouldPromptShapeshifter : shouldPromptShapeshifter
        );
    }

    public final HomeViewState copy(boolean isLoading, HomeViewError error, User user, boolean shouldLogout, boolean shouldPromptShapeshifter) {
        Intrinsics.checkNotNullParameter(error, "error");
        return new HomeViewState(isLoading, error, user, shouldLogout, shouldPromptShapeshifter);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof HomeViewState) {
                HomeViewState homeViewState = (HomeViewState) obj;
                // Error and user are compared with Intrinsics.areEqual, which treats two nulls as
                // equal and otherwise defers to equals. NoError has no equals of its own, so it
                // matches only its single instance.
                return (isLoading == homeViewState.isLoading) && Intrinsics.areEqual(error, homeViewState.error)
                        && Intrinsics.areEqual(user, homeViewState.user)
                        && (shouldLogout == homeViewState.shouldLogout)
                        && (shouldPromptShapeshifter == homeViewState.shouldPromptShapeshifter);
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the five fields in declaration order with a multiplier of 31. Booleans count as 1
        // or 0 and a null user counts as 0, so equal states always give equal hashes.
        int s1 = (isLoading ? 1 : 0) * 31;
        int s2 = (s1 + ((error != null) ? error.hashCode() : 0)) * 31;
        int s3 = (s2 + ((user != null) ? user.hashCode() : 0)) * 31;
        int s4 = shouldLogout ? 1 : 0;
        int s5 = (s3 + s4) * 31;
        int s6 = shouldPromptShapeshifter ? 1 : 0;
        return s5 + s6;
    }

    @Override
    public String toString() {
        return "HomeViewState(isLoading=" + isLoading + ", error=" + error + ", user=" + user + ", shouldLogout=" + shouldLogout
                + ", shouldPromptShapeshifter=" + shouldPromptShapeshifter + ")";
    }


    public static abstract class HomeViewError {

        private HomeViewError() {
        }

        /**
         * Subclasses reach the private constructor through this one with super(null). The marker
         * argument is ignored.
         */
        public HomeViewError(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public static final class MessageError extends HomeViewError {

            /**
             * May be null. equals, hashCode and toString all handle a null message.
             */
            private final String message;

            public MessageError(String message) {
                super(null);
                this.message = message;
            }

            public final String getMessage() {
                return message;
            }

            @Override
            public boolean equals(Object obj) {
                if (this != obj) {
                    if (obj instanceof MessageError) {
                        MessageError messageError = (MessageError) obj;
                        return Intrinsics.areEqual(message, messageError.message);
                    }
                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                return message != null ? message.hashCode() : 0;
            }

            @Override
            public String toString() {
                return "MessageError(message=" + message + ")";
            }
        }


        /**
         * Stateless singleton reached through INSTANCE. Its private constructor means no second
         * NoError is created here, so reference comparison is enough.
         */
        public static final class NoError extends HomeViewError {

            static {
                // Runs when NoError is first loaded, for example when the no-argument
                // HomeViewState constructor picks the default error.
                INSTANCE = new NoError();
            }

            private NoError() {
                super(null);
            }

            public static final NoError INSTANCE;
        }
    }
}
