/*
 * Holds one booking of a reservable space for a user between two calendar instants, built either
 * from a ReservableSpace with an explicit start and end or from a server JSON object. Lists arrive
 * through parseList, which hands the array to the single Companion instance. That instance turns
 * each element into a Reservation and returns them ordered by start with StartsAtComparator. The
 * getters expose the stored fields, and getStartTime and getEndTime reduce the two calendars to
 * half-hour steps of the day.
 */
package com.garberen.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garberen.android.util.Util;

public final class Reservation {
    private final String reservationId;
    private final String reservableSpaceId;
    private final String reservableSpaceName;
    private final String userId;
    private final boolean overnight;

    @NonNull
    private final Calendar startsAt;
    @NonNull
    private final Calendar endsAt;

    /**
     * Space id, name and overnight flag are copied from reservableSpace here. The calendars are
     * stored by reference, so later changes to them show through the getters. No id is set, so
     * getReservationId returns null for objects made this way.
     */
    public Reservation(@NonNull ReservableSpace reservableSpace,
                       @NonNull String userId,
                       @NonNull Calendar start,
                       @NonNull Calendar end) {
        this.reservationId = null;
        this.reservableSpaceId = reservableSpace.getId();
        this.reservableSpaceName = reservableSpace.getName();
        this.overnight = reservableSpace.isOvernight();
        this.userId = userId;
        this.startsAt = start;
        this.endsAt = end;
    }

    /**
     * Every key except overnight is required. A missing key throws JSONException and a failed date
     * parse throws ParseException, so the constructor either returns a complete Reservation or
     * none at all.
     */
    public Reservation(JSONObject reservationJson) throws ParseException, JSONException {
        this.reservationId = reservationJson.getString("id");
        this.userId = reservationJson.getString("user_id");
        this.reservableSpaceId = reservationJson.getString("reservable_space_id");
        this.reservableSpaceName = reservationJson.getString("reservable_space_name");
        // A missing overnight key reads as false rather than throwing.
        this.overnight = reservationJson.optBoolean("overnight", false);

        String startsAtDatetimeString = reservationJson.getString("starts_at");
        String endsAtDatetimeString = reservationJson.getString("ends_at");

        this.startsAt = Util.parseCalendarFromDateString(startsAtDatetimeString);
        this.endsAt = Util.parseCalendarFromDateString(endsAtDatetimeString);
    }

    /**
     * JSONException and ParseException still propagate from here although they are not declared,
     * because Companion rethrows them unchanged.
     */
    public static List<Reservation> parseList(JSONArray reservationsJson) {
        return Companion.parseList(reservationsJson);
    }

    public static final class Companion {
        // Parses every object of the array and sorts the reservations by their start.
        public final List<Reservation> parseList(JSONArray reservationsJson) {
            // Any failure, whether a non-object element, a missing key or a bad date, aborts the
            // whole list; no partial result is returned.
            try {
                // until(0, n) covers indices 0 to n-1, so an empty array gives an empty list.
                // collectionSizeOrDefault sizes each ArrayList to the source's size when the
                // source is a Collection, and to 10 otherwise.
                Iterable iterable = kotlin.ranges.RangesKt.until(0, reservationsJson.length());
                Collection destination = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10));

                Iterator iterator = iterable.iterator();

                while (iterator.hasNext()) {
                    // The cast holds because an IntRange iterator is an IntIterator; nextInt reads
                    // the index without boxing.
                    destination.add(reservationsJson.getJSONObject(((kotlin.collections.IntIterator) iterator).nextInt()));
                }

                List items = (List) destination;
                destination = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(items, 10));

                Iterator objectIterator = items.iterator();

                while (objectIterator.hasNext()) {
                    JSONObject it = (JSONObject) objectIterator.next();
                    destination.add(new Reservation(it));
                }

                // sortedWith returns a new list and sorts stably, so reservations starting at the
                // same instant keep their order in the array.
                items = kotlin.collections.CollectionsKt.sortedWith((List) destination, new StartsAtComparator());
                return items;
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        private Companion() {
        }

        // Rethrows checked exceptions unchanged without declaring them.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        public static final class StartsAtComparator<T> implements Comparator {
            @Override
            public final int compare(Object a, Object b) {
                // Orders ascending by Calendar's own comparison, which compares the instants in
                // milliseconds.
                return kotlin.comparisons.ComparisonsKt.compareValues(((Reservation) a).getStartsAt(), ((Reservation) b).getStartsAt());
            }

        }

    }

    public String getUserId() {
        return userId;
    }

    public String getReservableSpaceId() {
        return reservableSpaceId;
    }

    public String getReservableSpaceName() {
        return reservableSpaceName;
    }

    // Hour of day, plus half an hour when the minutes are not zero.
    public Double getStartTime() {
        // The hour runs from 0 to 23. Any nonzero minute counts
        // as a half hour: 14:00 gives 14.0, and both 14:15 and 14:45 give 14.5.
        double hours = startsAt.get(Calendar.HOUR_OF_DAY);
        double fraction = startsAt.get(Calendar.MINUTE) == 0 ? 0.0D : 0.5D;
        return hours + fraction;
    }

    // Hour of day, plus half an hour when the minutes are not zero.
    public Double getEndTime() {
        // Uses the same rounding as getStartTime. 23:30 gives 23.5 and an end at midnight gives
        // 0.0, so a reservation that crosses midnight has an end value smaller than its start.
        double hours = endsAt.get(Calendar.HOUR_OF_DAY);
        double fraction = endsAt.get(Calendar.MINUTE) == 0 ? 0.0D : 0.5D;
        return hours + fraction;
    }

    public boolean isOvernight() {
        return overnight;
    }

    @NonNull
    public Calendar getStartsAt() {
        return startsAt;
    }

    @NonNull
    public Calendar getEndsAt() {
        return endsAt;
    }

    @Nullable
    public String getReservationId() {
        return reservationId;
    }

    /**
     * The only Companion instance, because its constructor is private; the static parseList
     * delegates to it.
     */
    public static final Companion Companion = new Companion();
}
