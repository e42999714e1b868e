/*
 * Stand-in API: what the My Unit cards list and change. The resident's entrants (invited guests,
 * "visitors", and authorized entrants, one list; DELETE entrants/{id}), packages at the front desk
 * (POST packages/{id}/self_pick_up with the signature PNG takes one off the list), maintenance
 * requests and the reviews of completed ones (POST/DELETE maintenance_requests/{id}/review),
 * reservation cancelling (DELETE reservations/{id}) and the rent due. The user JSON carries them as
 * visitors, authorized_entrants, packages, maintenance_requests, maintenance_reviews and
 * rent_card_data. Seed data: stubs/data/cards.json.
 */
package com.garberen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

final class CardsRoutes implements StubServer.Routes {
    private StubState state;

    @Override
    public void register(StubServer server) {
        state = server.state;
        state.seedFile("cards.json");
        state.userPart("visitors", resident -> entrants(resident, false));
        state.userPart("authorized_entrants", resident -> entrants(resident, true));
        state.userPart("packages", resident -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : state.of("packages", resident)) {
                if (!e.getAsJsonObject().has("picked_up_at")) {
                    out.add(e);
                }
            }
            return out;
        });
        state.userPart("maintenance_requests", resident -> state.of("maintenance_requests", resident));
        state.userPart("maintenance_reviews", resident -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : state.of("maintenance_requests", resident)) {
                JsonObject request = e.getAsJsonObject();
                if (isSet(request, "completed_at") && !request.has("review") && !request.has("review_declined")) {
                    out.add(request);
                }
            }
            return out;
        });
        state.userPart("rent_card_data", resident -> {
            JsonArray rent = state.of("rent_card_data", resident);
            return rent.size() == 0 ? JsonNull.INSTANCE : rent.get(0);
        });

        server.route("DELETE", "entrants/{id}", request -> {
            JsonObject entrant = owned("entrants", request);
            if (entrant == null) {
                return StubServer.Reply.error(404, "No such entrant");
            }
            state.remove("entrants", entrant.get("id").getAsString());
            return success();
        });
        server.route("DELETE", "reservations/{id}", request -> {
            JsonObject reservation = owned("reservations", request);
            if (reservation == null) {
                return StubServer.Reply.error(404, "No such reservation");
            }
            state.remove("reservations", reservation.get("id").getAsString());
            return success();
        });
        server.route("POST", "packages/{id}/self_pick_up", request -> {
            JsonObject pkg = owned("packages", request);
            if (pkg == null || pkg.has("picked_up_at")) {
                return StubServer.Reply.error(404, "No such package waiting");
            }
            if (request.body.length == 0) {
                return StubServer.Reply.error(422, "A signature is required");
            }
            pkg.addProperty("picked_up_at", java.time.Instant.now().toString());
            pkg.addProperty("signature_bytes", request.body.length);
            return success();
        });
        server.route("POST", "maintenance_requests/{id}/review", request -> {
            JsonObject maintenanceRequest = owned("maintenance_requests", request);
            if (maintenanceRequest == null || !isSet(maintenanceRequest, "completed_at")) {
                return StubServer.Reply.error(404, "No completed request to review");
            }
            JsonObject body = request.json();
            int rating = body.has("rating") ? body.get("rating").getAsInt() : 0;
            if (rating < 1 || rating > 5) {
                return StubServer.Reply.error(422, "Rating must be 1 to 5 stars");
            }
            JsonObject review = new JsonObject();
            review.addProperty("rating", rating);
            review.add("additional_feedback", body.get("additional_feedback"));
            maintenanceRequest.add("review", review);
            return success();
        });
        server.route("DELETE", "maintenance_requests/{id}/review", request -> {
            JsonObject maintenanceRequest = owned("maintenance_requests", request);
            if (maintenanceRequest == null) {
                return StubServer.Reply.error(404, "No such maintenance request");
            }
            maintenanceRequest.addProperty("review_declined", true);
            return success();
        });
    }

    /** The resident's entrants of one kind (authorized entrants, or else invited guests). */
    private JsonArray entrants(JsonObject resident, boolean authorized) {
        JsonArray out = new JsonArray();
        for (JsonElement e : state.of("entrants", resident)) {
            if (e.getAsJsonObject().get("is_authorized_entrant").getAsBoolean() == authorized) {
                out.add(e);
            }
        }
        return out;
    }

    /** The record of the path's id in a list, when it belongs to the signed-in resident. */
    private JsonObject owned(String list, StubServer.Request request) {
        JsonObject record = state.find(list, request.param("id"));
        if (record == null) {
            return null;
        }
        JsonElement owner = record.get("resident_id");
        return owner == null || owner.getAsString().equals(request.user.get("id").getAsString()) ? record : null;
    }

    private static boolean isSet(JsonObject record, String key) {
        return record.has(key) && !record.get(key).isJsonNull();
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }
}
