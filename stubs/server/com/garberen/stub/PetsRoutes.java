/*
 * Stand-in for the pets part of the API: the resident's registered pets (GET pets), registering
 * one with its photo and signed agreement (POST pets), changing one (PUT pets/{id}) and removing
 * one (DELETE pets/{id}). Pets are kept in state ("pets") per resident; a photo sent as base64 PNG
 * comes back as the pet's image_url (a data: URL). Seed data: stubs/data/pets.json.
 */
package com.garberen.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class PetsRoutes implements StubServer.Routes {
    private StubState state;

    @Override
    public void register(StubServer server) {
        state = server.state;
        state.seedFile("pets.json");

        server.route("GET", "pets", request -> state.of("pets", request.user));
        server.route("POST", "pets", request -> {
            JsonObject form = request.json().getAsJsonObject("pet");
            if (form == null || blank(form, "name") || blank(form, "species")) {
                return StubServer.Reply.error(422, "A pet needs a name and a type.");
            }
            if (!form.has("terms_accepted") || !form.get("terms_accepted").getAsBoolean()) {
                return StubServer.Reply.error(422, "The pet terms must be accepted.");
            }
            if (blank(form, "signature")) {
                return StubServer.Reply.error(422, "The pet agreement must be signed.");
            }
            JsonObject pet = new JsonObject();
            pet.addProperty("resident_id", request.user.get("id").getAsString());
            pet.addProperty("signed", true);
            copyFields(form, pet);
            state.add("pets", pet);
            return success();
        });
        server.route("PUT", "pets/{id}", request -> {
            JsonObject pet = owned(request);
            if (pet == null) {
                return StubServer.Reply.error(404, "No such pet");
            }
            JsonObject form = request.json().getAsJsonObject("pet");
            if (form == null || blank(form, "name") || blank(form, "species")) {
                return StubServer.Reply.error(422, "A pet needs a name and a type.");
            }
            copyFields(form, pet);
            return success();
        });
        server.route("DELETE", "pets/{id}", request -> {
            JsonObject pet = owned(request);
            if (pet == null) {
                return StubServer.Reply.error(404, "No such pet");
            }
            state.remove("pets", pet.get("id").getAsString());
            return success();
        });
    }

    /** The form's fields onto the pet record, the photo as its image URL; ids and session stay. */
    private static void copyFields(JsonObject form, JsonObject pet) {
        for (Map.Entry<String, JsonElement> field : form.entrySet()) {
            switch (field.getKey()) {
                case "id":
                case "session_id":
                case "signature":
                case "terms_accepted":
                    break;
                case "photo":
                    if (!field.getValue().isJsonNull() && !field.getValue().getAsString().isEmpty()) {
                        pet.addProperty("image_url", "data:image/png;base64," + field.getValue().getAsString());
                    }
                    break;
                default:
                    pet.add(field.getKey(), field.getValue());
            }
        }
    }

    private JsonObject owned(StubServer.Request request) {
        JsonObject pet = state.find("pets", request.param("id"));
        return pet != null && pet.get("resident_id").getAsString().equals(request.user.get("id").getAsString()) ? pet : null;
    }

    private static boolean blank(JsonObject form, String key) {
        return !form.has(key) || form.get(key).isJsonNull() || form.get(key).getAsString().trim().isEmpty();
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }
}
