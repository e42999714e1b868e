/*
 * Stand-in API: the signed-in resident's own record (GET users/current), which carries the user,
 * the building and every list that another area registers as a part of the user.
 */
package com.garberen.stub;

import com.google.gson.JsonObject;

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
    }
}
