/*
 * The stand-in API server's memory: the residents and buildings of stubs/data/seed.json, the
 * session tokens handed out, and one list per kind of record that the areas' routes keep.
 */
package com.garberen.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.function.Function;
import java.util.Map;
import java.util.UUID;

public final class StubState {
    private final Gson gson;
    public final JsonObject seed;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonArray> collections = new HashMap<>();
    private final Map<String, Function<JsonObject, JsonElement>> userParts = new LinkedHashMap<>();
    private int nextId = 1000;

    StubState(Gson gson) {
        this.gson = gson;
        this.seed = StubServer.seed("seed.json");
    }

    /** Adds the top-level members of another seed file of stubs/data/ (each area of the API has one). */
    public void seedFile(String name) {
        for (Map.Entry<String, JsonElement> e : StubServer.seed(name).entrySet()) {
            seed.add(e.getKey(), e.getValue());
        }
    }

    public JsonArray residents() {
        return seed.getAsJsonArray("residents");
    }

    public JsonObject resident(String id) {
        for (JsonElement e : residents()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject building(String id) {
        for (JsonElement e : seed.getAsJsonArray("buildings")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Hands out a new session token for a resident. */
    public String signIn(JsonObject resident) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, resident.get("id").getAsString());
        return token;
    }

    /** The resident that a token belongs to, or null for a missing or unknown token. */
    public JsonObject userForToken(String token) {
        if (token == null) {
            return null;
        }
        String id = tokens.get(token);
        return id == null ? null : resident(id);
    }

    /** Ends every session of a resident (what a revoked session looks like to the app). */
    public void revokeTokens() {
        tokens.clear();
    }

    /**
     * A kept list of records, filled from the seed file's array of the same name the first time
     * it is asked for.
     */
    public JsonArray collection(String name) {
        return collections.computeIfAbsent(name, n -> {
            JsonElement seeded = seed.get(n);
            return seeded != null && seeded.isJsonArray() ? seeded.getAsJsonArray().deepCopy() : new JsonArray();
        });
    }

    /** The records of a list that belong to a resident (by their "resident_id"). */
    public JsonArray of(String name, JsonObject resident) {
        JsonArray out = new JsonArray();
        for (JsonElement e : collection(name)) {
            JsonElement owner = e.getAsJsonObject().get("resident_id");
            if (owner == null || owner.getAsString().equals(resident.get("id").getAsString())) {
                out.add(e);
            }
        }
        return out;
    }

    public JsonObject find(String name, String id) {
        for (JsonElement e : collection(name)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public boolean remove(String name, String id) {
        JsonArray list = collection(name);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Stores a new record under a fresh id and returns it. */
    public JsonObject add(String name, JsonObject record) {
        if (!record.has("id")) {
            record.addProperty("id", String.valueOf(nextId++));
        }
        collection(name).add(record);
        return record;
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    /** Adds a list (or object) that the "user" JSON carries under a key, computed per resident. */
    public void userPart(String key, Function<JsonObject, JsonElement> part) {
        userParts.put(key, part);
    }

    /**
     * The "user" JSON of a resident: the seed record less its secrets, plus the registered parts.
     */
    public JsonObject userJson(JsonObject resident) {
        JsonObject user = resident.deepCopy();
        user.remove("password");
        user.remove("activation_code");
        user.remove("residencies");
        for (Map.Entry<String, Function<JsonObject, JsonElement>> part : userParts.entrySet()) {
            user.add(part.getKey(), part.getValue().apply(resident));
        }
        return user;
    }

    /** The session JSON that sign-in and users/current answer: token, user, building and its branding. */
    public JsonObject session(JsonObject resident, String token) {
        String buildingId = resident.get("building_id").getAsString();
        JsonObject session = new JsonObject();
        session.addProperty("success", true);
        session.addProperty("token", token);
        session.add("user", userJson(resident));
        session.add("building", building(buildingId));
        session.add("branding", seed.getAsJsonObject("brandings").get(buildingId));
        return session;
    }

    public Gson gson() {
        return gson;
    }
}
