/*
 * Stand-in API for the resident's forms: surveys (GET surveys/{id}, POST surveys/{id}/submit), the
 * pre-move-in checklist (a user survey: GET/POST user_surveys/{id}/answers, PUT user_surveys/{id}
 * to dismiss it), the move-in report (its rooms saved, completed, skipped or duplicated, item photos
 * added and removed, the report finalized) and lease renewal offers (GET lease_renewal_offers/{id},
 * POST .../select to accept one or choose an option). The user JSON carries survey_card_data,
 * pre_move_in_checklist (with its progress counted from the saved answers), move_in_report and
 * lease_renewal_offer. Seed data: stubs/data/forms.json.
 */
package com.garberen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class FormsRoutes implements StubServer.Routes {
    /** A 1x1 grey PNG: the photo of a seeded attachment that was never uploaded here. */
    private static final byte[] PLACEHOLDER_PHOTO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mO4c+fOfwAIbwN1A3ZvmgAAAABJRU5ErkJggg==");

    private StubState state;
    /** The bytes of each uploaded photo, by attachment id. */
    private final Map<String, byte[]> photos = new HashMap<>();

    @Override
    public void register(StubServer server) {
        state = server.state;
        state.seedFile("forms.json");
        registerSurveys(server);
        registerChecklist(server);
        registerMoveInReport(server);
        registerLeaseRenewal(server);
    }

    // Surveys

    private void registerSurveys(StubServer server) {
        state.userPart("survey_card_data", resident -> {
            for (JsonElement e : state.collection("surveys")) {
                JsonObject survey = e.getAsJsonObject();
                if ("survey".equals(text(survey, "kind")) && contains(survey.getAsJsonArray("resident_ids"), id(resident))
                        && submission(survey, resident) == null) {
                    JsonObject card = new JsonObject();
                    card.add("survey_id", survey.get("id"));
                    card.add("name", survey.get("name"));
                    card.add("due_by", survey.get("due_by"));
                    return card;
                }
            }
            return JsonNull.INSTANCE;
        });
        server.route("GET", "surveys/{id}", request -> {
            JsonObject survey = state.find("surveys", request.param("id"));
            if (survey == null) {
                return StubServer.Reply.error(404, "No such survey");
            }
            JsonObject answer = success();
            answer.add("survey", survey);
            return answer;
        });
        server.route("POST", "surveys/{id}/submit", request -> {
            JsonObject survey = state.find("surveys", request.param("id"));
            if (survey == null) {
                return StubServer.Reply.error(404, "No such survey");
            }
            JsonArray results = request.json().getAsJsonArray("answer_results");
            if (results == null || results.size() == 0) {
                return StubServer.Reply.error(422, "No answers");
            }
            for (JsonElement e : results) {
                if (question(survey, text(e.getAsJsonObject(), "question_id")) == null) {
                    return StubServer.Reply.error(422, "Unknown question");
                }
            }
            JsonObject submission = new JsonObject();
            submission.add("survey_id", survey.get("id"));
            submission.add("resident_id", request.user.get("id"));
            submission.add("answer_results", results);
            state.add("survey_submissions", submission);
            return success();
        });
    }

    private JsonObject submission(JsonObject survey, JsonObject resident) {
        for (JsonElement e : state.of("survey_submissions", resident)) {
            if (text(e.getAsJsonObject(), "survey_id").equals(text(survey, "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // Pre-move-in checklist

    private void registerChecklist(StubServer server) {
        state.userPart("pre_move_in_checklist", resident -> {
            for (JsonElement e : state.of("user_surveys", resident)) {
                JsonObject userSurvey = e.getAsJsonObject();
                if (!userSurvey.get("dismissed").getAsBoolean()) {
                    return checklistCard(userSurvey);
                }
            }
            return JsonNull.INSTANCE;
        });
        server.route("GET", "user_surveys/{id}/answers", request -> {
            JsonObject userSurvey = owned("user_surveys", request);
            if (userSurvey == null) {
                return StubServer.Reply.error(404, "No such user survey");
            }
            return answers(userSurvey);
        });
        server.route("POST", "user_surveys/{id}/answers", request -> {
            JsonObject userSurvey = owned("user_surveys", request);
            if (userSurvey == null) {
                return StubServer.Reply.error(404, "No such user survey");
            }
            JsonObject survey = state.find("surveys", text(userSurvey, "survey_id"));
            JsonArray items = request.json().getAsJsonArray("answers");
            if (items == null) {
                return StubServer.Reply.error(422, "No answers");
            }
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                String questionId = text(item, "question_id");
                if (question(survey, questionId) == null) {
                    return StubServer.Reply.error(422, "Unknown question " + questionId);
                }
                JsonObject saved = savedAnswer(userSurvey, text(item, "id"), questionId);
                if ("1".equals(text(item, "_destroy"))) {
                    if (saved != null) {
                        state.remove("checklist_answers", text(saved, "id"));
                    }
                    continue;
                }
                if (saved == null) {
                    saved = new JsonObject();
                    saved.add("user_survey_id", userSurvey.get("id"));
                    saved.addProperty("question_id", questionId);
                    state.add("checklist_answers", saved);
                }
                saved.addProperty("value", value(item));
            }
            return answers(userSurvey);
        });
        server.route("PUT", "user_surveys/{id}", request -> {
            JsonObject userSurvey = owned("user_surveys", request);
            if (userSurvey == null) {
                return StubServer.Reply.error(404, "No such user survey");
            }
            userSurvey.addProperty("dismissed", true);
            return success();
        });
    }

    /** The card's view of a checklist: its entries, and how many of them have a saved answer. */
    private JsonObject checklistCard(JsonObject userSurvey) {
        JsonObject survey = state.find("surveys", text(userSurvey, "survey_id"));
        int total = 0;
        int completed = 0;
        for (JsonElement e : survey.getAsJsonArray("questions")) {
            JsonObject question = e.getAsJsonObject();
            if (question.has("entry") && question.get("entry").getAsBoolean()) {
                total++;
                if (savedAnswer(userSurvey, null, text(question, "id")) != null) {
                    completed++;
                }
            }
        }
        JsonObject card = new JsonObject();
        card.add("id", userSurvey.get("id"));
        card.add("survey_id", userSurvey.get("survey_id"));
        card.addProperty("total_count", String.valueOf(total));
        card.addProperty("completed_count", String.valueOf(completed));
        return card;
    }

    private JsonArray answers(JsonObject userSurvey) {
        JsonArray out = new JsonArray();
        for (JsonElement e : state.collection("checklist_answers")) {
            JsonObject answer = e.getAsJsonObject();
            if (text(answer, "user_survey_id").equals(text(userSurvey, "id"))) {
                JsonObject copy = new JsonObject();
                copy.add("id", answer.get("id"));
                copy.add("question_id", answer.get("question_id"));
                copy.add("value", answer.get("value"));
                out.add(copy);
            }
        }
        return out;
    }

    /** The saved answer with that id, or else the one to that question, of a user survey. */
    private JsonObject savedAnswer(JsonObject userSurvey, String id, String questionId) {
        for (JsonElement e : state.collection("checklist_answers")) {
            JsonObject answer = e.getAsJsonObject();
            if (!text(answer, "user_survey_id").equals(text(userSurvey, "id"))) {
                continue;
            }
            if (id != null ? id.equals(text(answer, "id")) : questionId.equals(text(answer, "question_id"))) {
                return answer;
            }
        }
        return null;
    }

    /** A posted answer's value: its chosen options joined by ", ", or else its text. */
    private static String value(JsonObject item) {
        JsonArray options = item.has("answer_options") && item.get("answer_options").isJsonArray()
                ? item.getAsJsonArray("answer_options") : null;
        if (options != null && options.size() > 0) {
            List<String> chosen = new ArrayList<>();
            for (JsonElement option : options) {
                chosen.add(text(option.getAsJsonObject(), "option_id"));
            }
            return String.join(", ", chosen);
        }
        String value = text(item, "value");
        return value == null ? "" : value;
    }

    // Move-in report

    private void registerMoveInReport(StubServer server) {
        state.userPart("move_in_report", resident -> {
            for (JsonElement e : state.of("move_in_reports", resident)) {
                JsonObject report = e.getAsJsonObject();
                if (!report.get("finalized").getAsBoolean()) {
                    return reportJson(report, null);
                }
            }
            return JsonNull.INSTANCE;
        });
        server.route("GET", "move_in_reports/{id}", request -> {
            JsonObject report = owned("move_in_reports", request);
            return report == null ? StubServer.Reply.error(404, "No such move-in report") : reportAnswer(report, request);
        });
        for (String action : new String[] {"complete", "save", "duplicate"}) {
            server.route("POST", "move_in_report_rooms/{id}/" + action, request -> {
                JsonObject report = reportOfRoom(request);
                if (report == null) {
                    return StubServer.Reply.error(404, "No such room");
                }
                JsonObject room = room(report, request.param("id"));
                JsonArray items = request.json().getAsJsonArray("move_in_report_items");
                if (items == null) {
                    return StubServer.Reply.error(422, "No items");
                }
                for (JsonElement e : items) {
                    JsonObject posted = e.getAsJsonObject();
                    JsonObject item = item(room, text(posted, "id"));
                    if (item == null) {
                        return StubServer.Reply.error(422, "No such item in this room");
                    }
                    boolean hasIssue = posted.get("has_issue").getAsBoolean();
                    String issueText = text(posted, "issue_text");
                    if (!action.equals("save") && hasIssue && (issueText == null || issueText.isEmpty())) {
                        return StubServer.Reply.error(422, "An item with an issue needs a description");
                    }
                    item.addProperty("has_issue", hasIssue);
                    item.addProperty("issue_text", issueText);
                }
                room.addProperty("status", action.equals("save") ? "saved" : "completed");
                if (action.equals("duplicate")) {
                    duplicate(report, room);
                }
                return reportAnswer(report, request);
            });
        }
        server.route("POST", "move_in_report_rooms/{id}/skip", request -> {
            JsonObject report = reportOfRoom(request);
            if (report == null) {
                return StubServer.Reply.error(404, "No such room");
            }
            JsonObject room = room(report, request.param("id"));
            if (!room.get("skippable").getAsBoolean()) {
                return StubServer.Reply.error(422, "This room can't be skipped");
            }
            room.addProperty("status", "skipped");
            return reportAnswer(report, request);
        });
        server.route("POST", "move_in_report_items/{item_id}/add_attachment/{attachment_id}", request -> {
            JsonObject report = reportOfItem(request);
            if (report == null) {
                return StubServer.Reply.error(404, "No such item");
            }
            if (request.body.length == 0) {
                return StubServer.Reply.error(422, "No photo");
            }
            JsonObject attachment = new JsonObject();
            attachment.addProperty("id", request.param("attachment_id"));
            itemOf(report, request.param("item_id")).getAsJsonArray("attachments").add(attachment);
            photos.put(request.param("attachment_id"), request.body);
            return reportAnswer(report, request);
        });
        server.route("DELETE", "move_in_report_items/{item_id}/remove_attachment/{attachment_id}", request -> {
            JsonObject report = reportOfItem(request);
            if (report == null) {
                return StubServer.Reply.error(404, "No such item");
            }
            JsonArray attachments = itemOf(report, request.param("item_id")).getAsJsonArray("attachments");
            for (int i = 0; i < attachments.size(); i++) {
                if (text(attachments.get(i).getAsJsonObject(), "id").equals(request.param("attachment_id"))) {
                    attachments.remove(i);
                    photos.remove(request.param("attachment_id"));
                    return reportAnswer(report, request);
                }
            }
            return StubServer.Reply.error(404, "No such photo");
        });
        server.route("POST", "move_in_reports/{id}/finalize", request -> {
            JsonObject report = owned("move_in_reports", request);
            if (report == null) {
                return StubServer.Reply.error(404, "No such move-in report");
            }
            if (!reportJson(report, null).get("completed").getAsBoolean()) {
                return StubServer.Reply.error(422, "Every room must be completed or skipped first");
            }
            report.addProperty("finalized", true);
            return success();
        });
        // Image views load photos without the session header.
        server.open("GET", "move_in_report_attachments/{id}", request -> {
            byte[] photo = photos.get(request.param("id"));
            return photo != null ? new StubServer.Reply(200, "image/jpeg", photo) : new StubServer.Reply(200, "image/png", PLACEHOLDER_PHOTO);
        });
    }

    /** {success, move_in_report} as the report's calls answer. */
    private JsonObject reportAnswer(JsonObject report, StubServer.Request request) {
        JsonObject answer = success();
        answer.add("move_in_report", reportJson(report, request.header("Host")));
        return answer;
    }

    /**
     * The report as the app reads it: started once any room was saved, completed or skipped;
     * completed once every room is completed or skipped; each photo with the address it loads from.
     */
    private JsonObject reportJson(JsonObject report, String host) {
        JsonObject out = report.deepCopy();
        boolean started = false;
        boolean completed = true;
        for (JsonElement e : out.getAsJsonArray("rooms")) {
            String status = text(e.getAsJsonObject(), "status");
            started |= !"pending".equals(status);
            completed &= "completed".equals(status) || "skipped".equals(status);
            for (JsonElement i : e.getAsJsonObject().getAsJsonArray("move_in_report_items")) {
                for (JsonElement a : i.getAsJsonObject().getAsJsonArray("attachments")) {
                    a.getAsJsonObject().addProperty("url",
                            "http://" + (host == null ? "127.0.0.1" : host) + "/api/move_in_report_attachments/" + text(a.getAsJsonObject(), "id"));
                }
            }
        }
        out.addProperty("started", started);
        out.addProperty("completed", completed);
        out.remove("finalized");
        out.remove("resident_id");
        return out;
    }

    /** Inserts a fresh copy of a room after it (new ids, nothing entered), e.g. a second bedroom. */
    private void duplicate(JsonObject report, JsonObject room) {
        JsonObject copy = room.deepCopy();
        copy.addProperty("id", state.newId());
        copy.addProperty("status", "pending");
        int count = 1;
        for (JsonElement e : report.getAsJsonArray("rooms")) {
            if (text(e.getAsJsonObject(), "title").startsWith(text(room, "title"))) {
                count++;
            }
        }
        copy.addProperty("title", text(room, "title") + " " + count);
        for (JsonElement e : copy.getAsJsonArray("move_in_report_items")) {
            JsonObject item = e.getAsJsonObject();
            item.addProperty("id", state.newId());
            item.addProperty("has_issue", false);
            item.add("issue_text", JsonNull.INSTANCE);
            item.add("attachments", new JsonArray());
        }
        JsonArray rooms = report.getAsJsonArray("rooms");
        JsonArray reordered = new JsonArray();
        for (JsonElement e : rooms) {
            reordered.add(e);
            if (e == room) {
                reordered.add(copy);
            }
        }
        report.add("rooms", reordered);
    }

    private JsonObject reportOfRoom(StubServer.Request request) {
        for (JsonElement e : state.of("move_in_reports", request.user)) {
            if (room(e.getAsJsonObject(), request.param("id")) != null) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject reportOfItem(StubServer.Request request) {
        for (JsonElement e : state.of("move_in_reports", request.user)) {
            if (itemOf(e.getAsJsonObject(), request.param("item_id")) != null) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject room(JsonObject report, String roomId) {
        for (JsonElement e : report.getAsJsonArray("rooms")) {
            if (text(e.getAsJsonObject(), "id").equals(roomId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject item(JsonObject room, String itemId) {
        for (JsonElement e : room.getAsJsonArray("move_in_report_items")) {
            if (text(e.getAsJsonObject(), "id").equals(itemId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject itemOf(JsonObject report, String itemId) {
        for (JsonElement e : report.getAsJsonArray("rooms")) {
            JsonObject item = item(e.getAsJsonObject(), itemId);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    // Lease renewal

    private void registerLeaseRenewal(StubServer server) {
        state.userPart("lease_renewal_offer", resident -> {
            for (JsonElement e : state.of("lease_renewal_offers", resident)) {
                JsonObject offer = e.getAsJsonObject();
                if ("pending".equals(text(offer, "status"))) {
                    JsonObject card = new JsonObject();
                    card.add("id", offer.get("id"));
                    card.add("due_by", offer.get("due_by"));
                    return card;
                }
            }
            return JsonNull.INSTANCE;
        });
        server.route("GET", "lease_renewal_offers/{id}", request -> {
            JsonObject offer = owned("lease_renewal_offers", request);
            if (offer == null) {
                return StubServer.Reply.error(404, "No such offer");
            }
            JsonObject out = offer.deepCopy();
            out.remove("resident_id");
            return out;
        });
        server.route("POST", "lease_renewal_offers/{id}/select", request -> {
            JsonObject offer = owned("lease_renewal_offers", request);
            if (offer == null) {
                return StubServer.Reply.error(404, "No such offer");
            }
            if (!"pending".equals(text(offer, "status"))) {
                return StubServer.Reply.error(422, "This offer was already answered");
            }
            JsonObject selection = request.json();
            if (!text(offer, "building_id").equals(text(selection, "building_id"))) {
                return StubServer.Reply.error(422, "The offer is for another building");
            }
            String optionId = text(selection, "lease_renewal_option_id");
            if (optionId == null) {
                offer.addProperty("status", "accepted");
                return success();
            }
            for (JsonElement e : offer.getAsJsonArray("options")) {
                JsonObject option = e.getAsJsonObject();
                if (text(option, "id").equals(optionId)) {
                    option.addProperty("chosen", true);
                    offer.addProperty("status", "option_chosen");
                    return success();
                }
            }
            return StubServer.Reply.error(422, "No such option");
        });
    }

    // Helpers

    /** The record of the path's id in a list, when it belongs to the signed-in resident. */
    private JsonObject owned(String list, StubServer.Request request) {
        JsonObject record = state.find(list, request.param("id"));
        if (record == null) {
            return null;
        }
        JsonElement owner = record.get("resident_id");
        return owner == null || owner.getAsString().equals(id(request.user)) ? record : null;
    }

    private static JsonObject question(JsonObject survey, String questionId) {
        for (JsonElement e : survey.getAsJsonArray("questions")) {
            if (text(e.getAsJsonObject(), "id").equals(questionId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean contains(JsonArray array, String value) {
        if (array != null) {
            for (JsonElement e : array) {
                if (e.getAsString().equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String id(JsonObject record) {
        return record.get("id").getAsString();
    }

    /** A string member, or null when it is missing or null. */
    private static String text(JsonObject record, String key) {
        JsonElement value = record.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }
}
