/*
 * Stand-in API: signing in (user_lookup/by_contact_info, user_lookup/lookup,
 * user_lookup/check_activation_pin, tokens). A resident is found by phone or e-mail and signs in
 * with the activation code of the seed data, or with e-mail and password; one who can't be found
 * leaves a registration request. Also gives each building its branding and "Explore" tiles.
 */
package com.garberen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class LoginRoutes implements StubServer.Routes {
    private StubState state;

    @Override
    public void register(StubServer server) {
        state = server.state;
        state.seedFile("login.json");
        state.residents().addAll(state.seed.getAsJsonArray("login_residents"));
        JsonObject tiles = state.seed.getAsJsonObject("building_tiles");
        for (String buildingId : tiles.keySet()) {
            state.building(buildingId).add("building_tiles", tiles.get(buildingId));
        }

        server.open("POST", "user_lookup/by_contact_info", request -> {
            JsonObject resident = findByContact(string(request.json(), "contact_info"));
            if (resident == null) {
                JsonObject answer = new JsonObject();
                answer.addProperty("success", false);
                answer.addProperty("message", "No resident has that phone number or e-mail address.");
                answer.add("available_buildings", availableBuildings());
                return answer;
            }
            return found(resident);
        });
        server.open("POST", "user_lookup/lookup", request -> {
            JsonObject user = request.json().getAsJsonObject("user");
            for (String field : new String[]{"first_name", "last_name", "email", "unit", "phone"}) {
                if (string(user, field).isEmpty()) {
                    return StubServer.Reply.error(422, "Please fill in every field.");
                }
            }
            JsonObject resident = findByContact(string(user, "email"));
            if (resident == null) {
                resident = findByContact(string(user, "phone"));
            }
            if (resident != null && string(resident, "unit").equalsIgnoreCase(string(user, "unit"))) {
                return found(resident);
            }
            JsonObject saved = state.add("user_requests", user.deepCopy());
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.addProperty("user_request_id", saved.get("id").getAsString());
            return answer;
        });
        server.open("POST", "user_lookup/check_activation_pin", request -> {
            JsonObject body = request.json();
            JsonObject resident = body.has("user_id") && !body.get("user_id").isJsonNull()
                    ? state.resident(body.get("user_id").getAsString()) : null;
            if (resident == null) {
                return StubServer.Reply.error(422, "Your request is still waiting for the management office.");
            }
            if (!string(resident, "activation_code").equals(string(body, "activation_pin"))) {
                return StubServer.Reply.error(422, "That activation code isn't right. Please try again.");
            }
            return signedIn(resident);
        });
        server.open("POST", "tokens", request -> {
            JsonObject form = request.json();
            JsonObject resident = findByContact(string(form, "email"));
            if (resident == null || !string(resident, "password").equals(string(form, "password"))) {
                return StubServer.Reply.error(401, "Wrong e-mail or password.");
            }
            return signedIn(resident);
        });
    }

    /** A resident by e-mail, or by phone number whatever its formatting (+1 or not). */
    private JsonObject findByContact(String contact) {
        String digits = contact.replaceAll("\\D", "");
        for (JsonElement e : state.residents()) {
            JsonObject resident = e.getAsJsonObject();
            String phone = string(resident, "phone");
            if (string(resident, "email").equalsIgnoreCase(contact.trim())
                    || (digits.length() >= 10 && !phone.isEmpty() && digits.endsWith(phone))) {
                return resident;
            }
        }
        return null;
    }

    private JsonObject found(JsonObject resident) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("user_id", resident.get("id").getAsString());
        answer.add("branding", branding(resident));
        answer.add("available_buildings", availableBuildings());
        return answer;
    }

    /** The session (with the branding) and the resident's residencies (a picker when there are any). */
    private JsonObject signedIn(JsonObject resident) {
        JsonObject session = state.session(resident, state.signIn(resident));
        JsonArray residencies = resident.has("residencies") ? resident.getAsJsonArray("residencies") : new JsonArray();
        session.add("residencies", residencies.deepCopy());
        return session;
    }

    private JsonElement branding(JsonObject resident) {
        return state.seed.getAsJsonObject("brandings").get(string(resident, "building_id"));
    }

    private JsonArray availableBuildings() {
        JsonArray buildings = new JsonArray();
        for (JsonElement e : state.seed.getAsJsonArray("buildings")) {
            JsonObject building = new JsonObject();
            building.add("id", e.getAsJsonObject().get("id"));
            building.add("name", e.getAsJsonObject().get("name"));
            buildings.add(building);
        }
        return buildings;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
