/*
 * Pairs a list of reservable spaces with a list of rentables in a value object whose equality,
 * hash code and text form depend on those two lists alone. The constructor stores the lists as
 * passed and exposes them through plain getters.
 */
package com.garberen.android.ui.reservations;

import com.garberen.android.model.Rentable;
import com.garberen.android.model.ReservableSpace;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class Reservables {

    private final List<ReservableSpace> reservableSpaces;
    private final List<Rentable> rentables;

    public Reservables(List<ReservableSpace> reservableSpaces, List<Rentable> rentables) {
        this.reservableSpaces = reservableSpaces;
        this.rentables = rentables;
    }

    public final List<Rentable> getRentables() {
        return this.rentables;
    }

    public final List<ReservableSpace> getReservableSpaces() {
        return this.reservableSpaces;
    }


    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Reservables) {
                Reservables other = (Reservables) o;
                // Intrinsics.areEqual treats two nulls as equal, so two instances whose lists are
                // both null still compare equal.
                if (Intrinsics.areEqual(this.reservableSpaces, other.reservableSpaces) && Intrinsics.areEqual(this.rentables, other.rentables)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two list hashes as 31 * spaceHash + rentableHash, with a null list counting
        // as 0; for example, hashes 2 and 5 give 2 * 31 + 5 = 67.
        int hash = 0;
        hash += reservableSpaces != null ? reservableSpaces.hashCode() : 0;
        hash *= 31;
        hash += rentables != null ? rentables.hashCode() : 0;
        return hash;
    }

    @Override
    public String toString() {
        return "Reservables(reservableSpaces=" + reservableSpaces + ", rentables=" + rentables + ")";
    }
}
