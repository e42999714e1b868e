/*
 * Stand-in API: the signed-in resident's own record (GET users/current), which carries the user,
 * the building and every list that another area registers as a part of the user. Also a plain
 * stand-in for the Okta sign-in service's token endpoint (a refresh token of the seed data, or one
 * handed out here, gives a new pair) and for link_payments_account, which takes an Okta access token.
 */
package com.garberen.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

final class AccountRoutes implements StubServer.Routes {
    @Override
    public void register(StubServer server) {
        StubState state = server.state;
        server.route("GET", "users/current", request -> state.session(request.user, request.header(StubServer.TOKEN_HEADER)));
        server.route("GET", "terms-and-conditions/latest/{id}", request -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("has_signed_latest_terms", true);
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
