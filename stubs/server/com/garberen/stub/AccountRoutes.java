/*
 * Stand-in API: the signed-in resident's own record (GET users/current), which carries the user,
 * the building of the residency that the app names (else the resident's own), its branding and every
 * list that another area registers as a part of the user; and whether the resident has signed the
 * latest terms (seed field has_signed_latest_terms, absent means signed). Also a plain
 * stand-in for the Okta sign-in service's token endpoint (a refresh token of the seed data, or one
 * handed out here, gives a new pair) and for link_payments_account, which takes an Okta access token.
 */
package com.garberen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

final class AccountRoutes implements StubServer.Routes {
    /** The header in which the app names the residency picked at sign-in. */
    private static final String RESIDENCY_HEADER = "X-Mobile-Doorman-Residency";

    @Override
    public void register(StubServer server) {
        StubState state = server.state;
        server.route("GET", "users/current", request -> state.session(
                residing(request.user, request.header(RESIDENCY_HEADER)), request.header(StubServer.TOKEN_HEADER)));
        server.route("GET", "terms-and-conditions/latest/{id}", request -> {
            JsonElement signed = request.user.get("has_signed_latest_terms");
            JsonObject answer = new JsonObject();
            answer.addProperty("has_signed_latest_terms", signed == null || signed.getAsBoolean());
            return answer;
        });
        server.open("POST", "oauth2/{auth_server}/v1/token", request -> {
            JsonObject resident = withToken(state, "okta_refresh_token", request.form.get("refresh_token"));
            if (!"refresh_token".equals(request.form.get("grant_type")) || resident == null) {
                return StubServer.Reply.error(400, "invalid_grant");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("token_type", "Bearer");
            answer.addProperty("access_token", renew(resident, "okta_access_token"));
            answer.addProperty("refresh_token", renew(resident, "okta_refresh_token"));
            return answer;
        });
        server.open("POST", "link_payments_account", request -> {
            JsonElement token = request.json().get("token");
            JsonObject resident = withToken(state, "okta_access_token", token == null ? null : token.getAsString());
            if (resident == null) {
                return StubServer.Reply.error(401, "Unauthorized");
            }
            JsonObject answer = new JsonObject();
            answer.add("resident_id", resident.get("payments_resident_id"));
            return answer;
        });
    }

    /** The resident as of the residency that the app names (its building and unit); as they are for none or another. */
    private static JsonObject residing(JsonObject resident, String residencyId) {
        JsonElement residencies = resident.get("residencies");
        for (JsonElement e : residencies == null ? new JsonArray() : residencies.getAsJsonArray()) {
            JsonObject residency = e.getAsJsonObject();
            if (residency.get("id").getAsString().equals(residencyId)) {
                JsonObject copy = resident.deepCopy();
                copy.add("building_id", residency.get("building_id"));
                copy.add("unit", residency.get("unit_number"));
                return copy;
            }
        }
        return resident;
    }

    private static JsonObject withToken(StubState state, String field, String token) {
        for (JsonElement e : state.residents()) {
            JsonElement held = e.getAsJsonObject().get(field);
            if (token != null && held != null && token.equals(held.getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Replaces a resident's token of this kind with a new one and gives it. */
    private static String renew(JsonObject resident, String field) {
        String token = UUID.randomUUID().toString();
        resident.addProperty(field, token);
        return token;
    }
}
