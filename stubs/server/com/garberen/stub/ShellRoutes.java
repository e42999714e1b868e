/*
 * Stand-in API: what the resident adds and sets from the settings and "I want to" screens. New
 * maintenance requests (POST maintenance_requests) and entrants, invited guests or authorized
 * entrants (POST entrants), go into the lists that CardsRoutes puts into the user JSON; the profile
 * photo (POST users/current/avatar); the push-notification choices (GET/PUT
 * notification_settings, defaults in stubs/data/shell.json); and the ClickPay page that a resident
 * with the payments feature is sent to (clickpay_redirect_url, GET clickpay/{resident}).
 */
package com.garberen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

final class ShellRoutes implements StubServer.Routes {
    private StubState state;

    @Override
    public void register(StubServer server) {
        state = server.state;
        state.seedFile("shell.json");
        state.userPart("clickpay_redirect_url", resident -> hasFeature(resident, "payments")
                ? new com.google.gson.JsonPrimitive(server.endpoint() + "api/clickpay/" + resident.get("id").getAsString())
                : JsonNull.INSTANCE);

        server.route("POST", "maintenance_requests", request -> {
            JsonObject body = request.json();
            String summary = text(body, "summary");
            if (summary.isEmpty()) {
                return StubServer.Reply.error(422, "Please say what needs fixing");
            }
            JsonObject record = new JsonObject();
            record.addProperty("resident_id", request.user.get("id").getAsString());
            record.addProperty("created_at", now());
            record.add("opened_at", JsonNull.INSTANCE);
            record.add("closed_at", JsonNull.INSTANCE);
            record.add("completed_at", JsonNull.INSTANCE);
            record.addProperty("status", "submitted");
            record.addProperty("summary", summary);
            record.add("schedule_info", JsonNull.INSTANCE);
            record.addProperty("resident_required", body.has("resident_required") && body.get("resident_required").getAsBoolean());
            record.add("category", JsonNull.INSTANCE);
            record.add("photo_url", JsonNull.INSTANCE);
            record.add("message_thread_id", JsonNull.INSTANCE);
            JsonObject answer = success();
            answer.add("maintenance_request", state.add("maintenance_requests", record));
            return answer;
        });

        server.route("POST", "entrants", request -> {
            JsonObject body = request.json();
            boolean authorized = body.has("is_authorized_entrant") && body.get("is_authorized_entrant").getAsBoolean();
            String name = text(body, "name");
            if (name.isEmpty()) {
                return StubServer.Reply.error(422, "A name is required");
            }
            if (authorized && (text(body, "company").isEmpty() || text(body, "entry_dates").isEmpty())) {
                return StubServer.Reply.error(422, "An authorized entrant needs a company and entry dates");
            }
            String residentId = request.user.get("id").getAsString();
            JsonObject record = new JsonObject();
            record.addProperty("resident_id", residentId);
            record.addProperty("user_id", residentId);
            record.addProperty("name", name);
            record.addProperty("company", text(body, "company"));
            record.addProperty("entry_dates", authorized ? text(body, "entry_dates") : "Today");
            record.addProperty("is_authorized_entrant", authorized);
            record.add("datetime_in", JsonNull.INSTANCE);
            record.add("datetime_out", JsonNull.INSTANCE);
            JsonElement expires = body.get("expires_at");
            record.add("expires_at", authorized && expires != null ? expires : JsonNull.INSTANCE);
            JsonObject answer = success();
            answer.add("entrant", state.add("entrants", record));
            return answer;
        });

        server.route("POST", "users/current/avatar", request -> {
            byte[] photo;
            try {
                photo = Base64.getDecoder().decode(text(request.json(), "avatar"));
            } catch (IllegalArgumentException e) {
                photo = new byte[0];
            }
            if (photo.length == 0) {
                return StubServer.Reply.error(422, "A photo is required");
            }
            JsonObject resident = request.user;
            String name = resident.get("id").getAsString() + "-" + state.newId() + ".jpg";
            JsonObject stored = new JsonObject();
            stored.addProperty("id", name);
            stored.addProperty("jpeg", Base64.getEncoder().encodeToString(photo));
            state.add("avatars", stored);
            resident.addProperty("avatar_url", server.endpoint() + "api/avatars/" + name);
            return state.session(resident, request.header(StubServer.TOKEN_HEADER));
        });
        server.open("GET", "avatars/{name}", request -> {
            JsonObject stored = state.find("avatars", request.param("name"));
            if (stored == null) {
                return StubServer.Reply.error(404, "No such photo");
            }
            return new StubServer.Reply(200, "image/jpeg", Base64.getDecoder().decode(stored.get("jpeg").getAsString()));
        });

        server.route("GET", "notification_settings", request -> settingsAnswer(request.user));
        server.route("PUT", "notification_settings", request -> {
            JsonObject body = request.json();
            JsonObject chosen = chosenSettings(request.user);
            for (String key : body.keySet()) {
                if (kind(key) == null) {
                    return StubServer.Reply.error(422, "No such notification: " + key);
                }
                chosen.add(key, body.get(key));
            }
            return settingsAnswer(request.user);
        });

        server.open("GET", "clickpay/{resident}", request -> {
            JsonObject resident = state.resident(request.param("resident"));
            if (resident == null || !hasFeature(resident, "payments")) {
                return StubServer.Reply.error(404, "No ClickPay account");
            }
            return StubServer.Reply.html("<html><head><title>ClickPay</title></head><body><h1>ClickPay</h1><p>Rent for "
                    + resident.get("first_name").getAsString() + "</p></body></html>");
        });
    }

    /** {notification_settings: [{key, name, enabled}]}: each kind, as the resident chose or by default. */
    private JsonObject settingsAnswer(JsonObject resident) {
        JsonObject chosen = chosenSettings(resident);
        JsonArray list = new JsonArray();
        for (JsonElement e : state.collection("notification_setting_kinds")) {
            JsonObject setting = e.getAsJsonObject().deepCopy();
            String key = setting.get("key").getAsString();
            if (chosen.has(key)) {
                setting.add("enabled", chosen.get(key));
            }
            list.add(setting);
        }
        JsonObject answer = success();
        answer.add("notification_settings", list);
        return answer;
    }

    /** The resident's own choices ({key: enabled}), kept in the notification_settings list. */
    private JsonObject chosenSettings(JsonObject resident) {
        String id = resident.get("id").getAsString();
        JsonObject record = state.find("notification_settings", id);
        if (record == null) {
            record = new JsonObject();
            record.addProperty("id", id);
            record.add("chosen", new JsonObject());
            state.add("notification_settings", record);
        }
        return record.getAsJsonObject("chosen");
    }

    private JsonObject kind(String key) {
        for (JsonElement e : state.collection("notification_setting_kinds")) {
            if (e.getAsJsonObject().get("key").getAsString().equals(key)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean hasFeature(JsonObject resident, String feature) {
        JsonElement features = resident.get("features");
        if (features != null && features.isJsonArray()) {
            for (JsonElement f : features.getAsJsonArray()) {
                if (f.getAsString().equals(feature)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }

    private static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }
}
