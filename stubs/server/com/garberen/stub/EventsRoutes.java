/*
 * Stand-in for the event-calendar part of the API: a building's calendar with its events (plain or
 * weekly view), RSVPs with a guest option or a purchase option, cancelling them, and the page that
 * a paid event sends non-members to. RSVPs are kept in state ("rsvps") and show up in the events'
 * spots and in the resident's "rsvps" list.
 */
package com.garberen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class EventsRoutes implements StubServer.Routes {
    @Override
    public void register(StubServer server) {
        StubState state = server.state;
        state.seedFile("events.json");
        state.userPart("rsvps", resident -> rsvpsOf(state, resident));

        server.route("GET", "event_calendars/{id}", request -> {
            JsonObject calendar = state.find("event_calendars", request.param("id"));
            if (calendar == null) {
                return StubServer.Reply.error(404, "No such event calendar");
            }
            JsonObject answer = new JsonObject();
            answer.add("event_calendar", calendarJson(state, calendar, request));
            return answer;
        });
        server.route("POST", "events/{id}/rsvp", request -> rsvp(state, request));
        server.route("POST", "events/{id}/cancel_rsvp", request -> cancel(state, request));
        server.route("DELETE", "events/{id}/rsvp", request -> cancel(state, request));
        server.route("GET", "events/{id}/payment", request -> {
            JsonObject event = state.find("events", request.param("id"));
            if (event == null) {
                return StubServer.Reply.error(404, "No such event");
            }
            return StubServer.Reply.html("<html><body><h1>" + str(event, "name") + "</h1>"
                    + "<p>This event is for members. Pay at the front desk or "
                    + "<a href=\"mailto:frontdesk@example.com\">email the front desk</a>.</p></body></html>");
        });
    }

    private static JsonObject calendarJson(StubState state, JsonObject calendar, StubServer.Request request) {
        JsonObject out = new JsonObject();
        out.addProperty("id", str(calendar, "id"));
        out.addProperty("weekly_view", calendar.get("weekly_view").getAsBoolean());
        out.add("weeks", calendar.get("weeks"));
        JsonArray events = new JsonArray();
        for (JsonElement e : state.collection("events")) {
            JsonObject event = e.getAsJsonObject();
            if (str(event, "event_calendar_id").equals(str(calendar, "id"))) {
                events.add(eventJson(state, event, request));
            }
        }
        out.add("events", events);
        // The featured event, or else the first one (then has_featured is false).
        String featuredId = str(calendar, "featured_event_id");
        JsonObject featured = null;
        for (JsonElement e : events) {
            if (featured == null || str(e.getAsJsonObject(), "id").equals(featuredId)) {
                featured = e.getAsJsonObject();
            }
        }
        out.add("featured_event", featured);
        out.addProperty("has_featured", featuredId != null && featured != null && str(featured, "id").equals(featuredId));
        return out;
    }

    private static JsonObject eventJson(StubState state, JsonObject event, StubServer.Request request) {
        JsonObject out = event.deepCopy();
        for (String list : new String[]{"guest_options", "purchase_options"}) {
            if (!out.has(list)) {
                out.add(list, new JsonArray());
            }
        }
        out.addProperty("rsvped", rsvpOf(state, str(event, "id"), request.user) != null);
        out.addProperty("featured_display", str(event, "time_display") + " · " + str(event, "location"));
        if (event.has("capacity")) {
            int left = spotsLeft(state, event);
            out.addProperty("spots_left", left <= 0 ? "Full" : left == 1 ? "1 spot left" : left + " spots left");
        }
        if (event.has("payment_required") && event.get("payment_required").getAsBoolean()) {
            out.addProperty("payment_url", "http://" + request.header("Host") + "/api/events/" + str(event, "id") + "/payment");
        }
        return out;
    }

    private static Object rsvp(StubState state, StubServer.Request request) {
        JsonObject event = state.find("events", request.param("id"));
        if (event == null) {
            return StubServer.Reply.error(404, "No such event");
        }
        if (flag(event, "no_rsvp_needed")) {
            return StubServer.Reply.error(422, "This event needs no RSVP");
        }
        if (rsvpOf(state, str(event, "id"), request.user) != null) {
            return StubServer.Reply.error(422, "You have already RSVPed for this event");
        }
        JsonObject params = request.json();
        String guestOptionId = str(params, "guest_option_id");
        int guests = 0;
        if (event.has("max_guests")) {
            JsonObject option = byId(event.getAsJsonArray("guest_options"), guestOptionId);
            if (option == null) {
                return StubServer.Reply.error(422, "Choose how many guests are coming");
            }
            guests = option.get("guests").getAsInt();
        }
        String purchaseOptionId = str(params, "purchase_option_id");
        if (flag(event, "requires_purchase") && byId(event.getAsJsonArray("purchase_options"), purchaseOptionId) == null) {
            return StubServer.Reply.error(422, "This class has to be purchased");
        }
        if (event.has("capacity") && spotsLeft(state, event) < 1 + guests) {
            return StubServer.Reply.error(422, "There are not enough spots left");
        }
        JsonObject record = new JsonObject();
        record.addProperty("resident_id", request.user.get("id").getAsString());
        record.addProperty("event_id", str(event, "id"));
        record.addProperty("guests", guests);
        record.addProperty("guest_option_id", guestOptionId);
        record.addProperty("purchase_option_id", purchaseOptionId);
        state.add("rsvps", record);
        return ok();
    }

    private static Object cancel(StubState state, StubServer.Request request) {
        JsonObject rsvp = rsvpOf(state, request.param("id"), request.user);
        if (rsvp == null) {
            return StubServer.Reply.error(404, "You have no RSVP for this event");
        }
        state.remove("rsvps", str(rsvp, "id"));
        return ok();
    }

    /** The resident's RSVPs as the "user" JSON lists them. */
    private static JsonArray rsvpsOf(StubState state, JsonObject resident) {
        JsonArray out = new JsonArray();
        for (JsonElement e : state.of("rsvps", resident)) {
            JsonObject rsvp = e.getAsJsonObject();
            JsonObject event = state.find("events", str(rsvp, "event_id"));
            JsonObject item = new JsonObject();
            item.addProperty("id", str(rsvp, "id"));
            item.addProperty("user_id", resident.get("id").getAsString());
            item.addProperty("event_id", Integer.parseInt(str(rsvp, "event_id")));
            item.addProperty("event_name", str(event, "name"));
            item.addProperty("guests", rsvp.get("guests").getAsInt());
            item.addProperty("time_display", str(event, "date_display") + ", " + str(event, "time_display"));
            out.add(item);
        }
        return out;
    }

    private static JsonObject rsvpOf(StubState state, String eventId, JsonObject resident) {
        for (JsonElement e : state.of("rsvps", resident)) {
            if (str(e.getAsJsonObject(), "event_id").equals(eventId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Places left: the capacity less everyone who RSVPed (residents and their guests). */
    private static int spotsLeft(StubState state, JsonObject event) {
        int taken = 0;
        for (JsonElement e : state.collection("rsvps")) {
            JsonObject rsvp = e.getAsJsonObject();
            if (str(rsvp, "event_id").equals(str(event, "id"))) {
                taken += 1 + rsvp.get("guests").getAsInt();
            }
        }
        return event.get("capacity").getAsInt() - taken;
    }

    private static JsonObject byId(JsonArray list, String id) {
        if (list == null || id == null) {
            return null;
        }
        for (JsonElement e : list) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }
}
