/*
 * Stand-in for the reservations part of the API: the building's reservable spaces and rentables,
 * a space's reservations (GET reservations.json?reservable_space_id=), booking by the hour
 * (POST reservations.json) and by the night (POST reservations/create_overnight). Bookings are kept
 * in state ("reservations", which CardsRoutes' DELETE reservations/{id} also cancels from) and
 * refused when they overlap another booking of the space, run past the space's limit, or skip the
 * payment a paid space asks for. The user JSON carries the resident's "reservations" and
 * "user_rentables". Seed data: stubs/data/reservations.json, whose dates are counted from today.
 */
package com.garberen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class ReservationsRoutes implements StubServer.Routes {
    /** How the API writes a date-time. */
    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /** How the hourly booking request writes its times (java.util.Date's text form). */
    private static final String DATE_TEXT_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";
    private static final int CHECK_IN_HOUR = 15;
    private static final int CHECK_OUT_HOUR = 11;

    private StubServer server;
    private StubState state;

    @Override
    public void register(StubServer server) {
        this.server = server;
        state = server.state;
        state.seedFile("reservations.json");
        placeSeedDates();
        state.userPart("reservations", resident -> state.of("reservations", resident));
        state.userPart("user_rentables", resident -> state.of("user_rentables", resident));

        server.route("GET", "reservable_spaces", request -> {
            JsonObject answer = new JsonObject();
            answer.add("reservable_spaces", ofBuilding("reservable_spaces", request.user));
            return answer;
        });
        server.route("GET", "rentables", request -> {
            JsonObject answer = new JsonObject();
            answer.add("rentables", ofBuilding("rentables", request.user));
            return answer;
        });
        server.route("GET", "reservations.json", request -> {
            String spaceId = request.query.get("reservable_space_id");
            JsonArray reservations = new JsonArray();
            for (JsonElement e : state.collection("reservations")) {
                if (e.getAsJsonObject().get("reservable_space_id").getAsString().equals(spaceId)) {
                    reservations.add(e);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("reservations", reservations);
            return answer;
        });
        server.route("POST", "reservations.json", this::createHourly);
        server.route("POST", "reservations/create_overnight", this::createOvernight);
    }

    /** Books a space by the hour; a refusal is an error status with the reason. */
    private Object createHourly(StubServer.Request request) throws ParseException {
        JsonObject body = request.json().getAsJsonObject("reservation");
        JsonObject space = body == null ? null : state.find("reservable_spaces", str(body, "reservable_space_id"));
        if (space == null || bool(space, "overnight") || bool(space, "requires_contacting_staff")) {
            return StubServer.Reply.error(422, "This space can't be reserved by the hour.");
        }
        Date start = parseTime(str(body, "starts_at"));
        Date end = parseTime(str(body, "ends_at"));
        String name = str(space, "name");
        if (!end.after(start)) {
            return StubServer.Reply.error(422, "The reservation must end after it starts.");
        }
        if (start.before(new Date())) {
            return StubServer.Reply.error(422, "The reservation can't start in the past.");
        }
        if (space.has("maximum_reservation_time_hours") && !space.get("maximum_reservation_time_hours").isJsonNull()) {
            double hours = space.get("maximum_reservation_time_hours").getAsDouble();
            if (end.getTime() - start.getTime() > hours * 3600_000L) {
                return StubServer.Reply.error(422, name + " can be reserved for at most " + formatHours(hours) + " hours.");
            }
        }
        if (!paid(space, str(body, "purchase_option_id"))) {
            return StubServer.Reply.error(422, "Choose a payment option to reserve " + name + ".");
        }
        for (JsonObject other : reservationsOf(space)) {
            if (start.before(parseTime(str(other, "ends_at"))) && end.after(parseTime(str(other, "starts_at")))) {
                return StubServer.Reply.error(422, name + " is already reserved at that time.");
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("reservation", add(request.user, space, false, start, end));
        return answer;
    }

    /** Books a space for some nights; a refusal is an answer whose success is false. */
    private Object createOvernight(StubServer.Request request) throws ParseException {
        JsonObject body = request.json().getAsJsonObject("reservation");
        JsonObject space = body == null ? null : state.find("reservable_spaces", str(body, "reservable_space_id"));
        if (space == null || !bool(space, "overnight")) {
            return refusal("This space can't be reserved overnight.");
        }
        String name = str(space, "name");
        List<Calendar> nights = new ArrayList<>();
        if (body.has("dates")) {
            for (JsonElement e : body.getAsJsonArray("dates")) {
                nights.add(day(server.gson.fromJson(e, Date.class), 0));
            }
        }
        if (nights.isEmpty()) {
            return refusal("Choose the nights to reserve.");
        }
        nights.sort(null);
        int maxNights = space.has("max_nights") ? space.get("max_nights").getAsInt() : 1;
        if (nights.size() > maxNights) {
            return refusal(name + " can be reserved for at most " + maxNights + " nights.");
        }
        if (nights.get(0).before(day(new Date(), 0))) {
            return refusal("The reservation can't start in the past.");
        }
        if (!paid(space, str(body, "purchase_option_id"))) {
            return refusal("Choose a payment option to reserve " + name + ".");
        }
        for (JsonObject other : reservationsOf(space)) {
            Date otherStart = day(parseTime(str(other, "starts_at")), 0).getTime();
            Date otherEnd = day(parseTime(str(other, "ends_at")), 0).getTime();
            for (Calendar night : nights) {
                if (!night.getTime().before(otherStart) && night.getTime().before(otherEnd)) {
                    return refusal(name + " is already reserved on "
                            + new SimpleDateFormat("MMM d", Locale.US).format(night.getTime()) + ".");
                }
            }
        }
        Calendar checkIn = (Calendar) nights.get(0).clone();
        checkIn.set(Calendar.HOUR_OF_DAY, CHECK_IN_HOUR);
        Calendar checkOut = (Calendar) nights.get(nights.size() - 1).clone();
        checkOut.add(Calendar.DAY_OF_YEAR, 1);
        checkOut.set(Calendar.HOUR_OF_DAY, CHECK_OUT_HOUR);
        add(request.user, space, true, checkIn.getTime(), checkOut.getTime());
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("message", name + " is reserved.");
        return answer;
    }

    private JsonObject add(JsonObject resident, JsonObject space, boolean overnight, Date start, Date end) {
        JsonObject reservation = new JsonObject();
        reservation.addProperty("resident_id", str(resident, "id"));
        reservation.addProperty("user_id", str(resident, "id"));
        reservation.addProperty("reservable_space_id", str(space, "id"));
        reservation.addProperty("reservable_space_name", str(space, "name"));
        reservation.addProperty("overnight", overnight);
        reservation.addProperty("starts_at", format(start));
        reservation.addProperty("ends_at", format(end));
        return state.add("reservations", reservation);
    }

    /** A paid space with purchase options takes one of them; any other space takes none. */
    private static boolean paid(JsonObject space, String purchaseOptionId) {
        if (!bool(space, "is_paid") || !space.has("purchase_options") || space.getAsJsonArray("purchase_options").size() == 0) {
            return true;
        }
        for (JsonElement option : space.getAsJsonArray("purchase_options")) {
            if (str(option.getAsJsonObject(), "id").equals(purchaseOptionId)) {
                return true;
            }
        }
        return false;
    }

    private List<JsonObject> reservationsOf(JsonObject space) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.collection("reservations")) {
            if (str(e.getAsJsonObject(), "reservable_space_id").equals(str(space, "id"))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private JsonArray ofBuilding(String list, JsonObject resident) {
        JsonArray out = new JsonArray();
        for (JsonElement e : state.collection(list)) {
            if (str(e.getAsJsonObject(), "building_id").equals(str(resident, "building_id"))) {
                out.add(e);
            }
        }
        return out;
    }

    /** Turns the seed's day offsets into dates counted from today. */
    private void placeSeedDates() {
        for (JsonElement e : state.seed.getAsJsonArray("reservations")) {
            JsonObject reservation = e.getAsJsonObject();
            Calendar day = day(new Date(), reservation.remove("days_from_today").getAsInt());
            Calendar start = (Calendar) day.clone();
            Calendar end = (Calendar) day.clone();
            if (bool(reservation, "overnight")) {
                start.set(Calendar.HOUR_OF_DAY, CHECK_IN_HOUR);
                end.add(Calendar.DAY_OF_YEAR, reservation.remove("nights").getAsInt());
                end.set(Calendar.HOUR_OF_DAY, CHECK_OUT_HOUR);
            } else {
                start.set(Calendar.HOUR_OF_DAY, reservation.remove("start_hour").getAsInt());
                end.set(Calendar.HOUR_OF_DAY, reservation.remove("end_hour").getAsInt());
            }
            reservation.addProperty("starts_at", format(start.getTime()));
            reservation.addProperty("ends_at", format(end.getTime()));
        }
        for (JsonElement e : state.seed.getAsJsonArray("user_rentables")) {
            JsonObject rentable = e.getAsJsonObject();
            Calendar checkedOut = Calendar.getInstance();
            checkedOut.add(Calendar.DAY_OF_YEAR, -rentable.remove("checked_out_days_ago").getAsInt());
            rentable.addProperty("checked_out_at", format(checkedOut.getTime()));
        }
    }

    /** Midnight of the date's day, moved by some days. */
    private static Calendar day(Date date, int plusDays) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_YEAR, plusDays);
        return day;
    }

    private static String format(Date date) {
        return new SimpleDateFormat(SERVER_FORMAT, Locale.US).format(date);
    }

    private static Date parseTime(String text) throws ParseException {
        try {
            return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return new SimpleDateFormat(DATE_TEXT_FORMAT, Locale.US).parse(text);
        }
    }

    private static String formatHours(double hours) {
        return hours == Math.rint(hours) ? String.valueOf((long) hours) : String.valueOf(hours);
    }

    private static StubServer.Reply refusal(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("message", message);
        return new StubServer.Reply(200, "application/json", answer.toString());
    }

    private static String str(JsonObject record, String key) {
        return record.has(key) && !record.get(key).isJsonNull() ? record.get(key).getAsString() : "";
    }

    private static boolean bool(JsonObject record, String key) {
        return record.has(key) && !record.get(key).isJsonNull() && record.get(key).getAsBoolean();
    }
}
