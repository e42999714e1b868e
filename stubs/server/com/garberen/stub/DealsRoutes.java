/*
 * Stand-in for the market part of the API: the deals open to residents with their categories, and
 * the redemption page of an "instructions" deal (HTML whose <pre> holds the instructions, or a JSON
 * error when the deal can't be redeemed). Each redemption shown is kept in state ("deal_redemptions").
 */
package com.garberen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class DealsRoutes implements StubServer.Routes {
    @Override
    public void register(StubServer server) {
        StubState state = server.state;
        state.seedFile("deals.json");

        server.route("GET", "deals", request -> {
            JsonArray deals = new JsonArray();
            for (JsonElement e : state.collection("deals")) {
                JsonObject deal = e.getAsJsonObject().deepCopy();
                deal.remove("code");
                deals.add(deal);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.add("public_deals", deals);
            answer.add("deal_categories", state.collection("deal_categories"));
            return answer;
        });
        server.route("GET", "deals/{id}/redeem_webview.html", request -> {
            JsonObject deal = state.find("deals", request.param("id"));
            JsonElement code = deal == null ? null : deal.get("code");
            if (code == null || code.isJsonNull()) {
                return StubServer.Reply.html(page("{\"error\":\"This deal can no longer be redeemed\"}"));
            }
            JsonObject redemption = new JsonObject();
            redemption.addProperty("resident_id", request.user.get("id").getAsString());
            redemption.addProperty("deal_id", deal.get("id").getAsString());
            state.add("deal_redemptions", redemption);
            return StubServer.Reply.html(page("Show this code at " + deal.get("company").getAsString() + ": "
                    + code.getAsString()));
        });
    }

    private static String page(String pre) {
        return "<html><body><pre>" + pre.replace("&", "&amp;").replace("<", "&lt;") + "</pre></body></html>";
    }
}
