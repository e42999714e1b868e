/*
 * Stand-in API: messages and the bulletin board. A resident's message threads with management
 * (paged inbox with unread counts, one thread, replies, new threads to management, archive, mark
 * read one and all), the building's bulletin posts (list, create with an optional photo, delete)
 * and the private conversations on a post, and the first message about a post or a maintenance
 * request. Seed data: stubs/data/messages.json.
 */
package com.garberen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class MessagesRoutes implements StubServer.Routes {
    private static final String MANAGEMENT = "management";

    private StubState state;

    @Override
    public void register(StubServer server) {
        state = server.state;
        state.seedFile("messages.json");
        state.userPart("unread_message_count", resident -> new JsonPrimitive(unreadCount(resident, false)));
        state.userPart("unread_bulletin_count", resident -> new JsonPrimitive(unreadCount(resident, true)));

        server.route("GET", "message_threads.json", request -> page(inbox(request.user), request));
        server.route("GET", "message_threads/{id}.json", request -> {
            Object thread = threadOf(request);
            return thread instanceof JsonObject ? wrap("message_thread", threadJson((JsonObject) thread, request.user, false)) : thread;
        });
        server.route("POST", "message_threads/mark_read_all", request -> {
            for (JsonElement id : request.json().getAsJsonArray("message_thread_ids")) {
                JsonObject thread = state.find("message_threads", id.getAsString());
                if (thread != null && isParticipant(thread, request.user)) {
                    addOnce(thread.getAsJsonArray("read_by"), id(request.user));
                }
            }
            return success();
        });
        server.route("POST", "message_threads/archive_all", request -> {
            for (JsonElement id : request.json().getAsJsonArray("message_thread_ids")) {
                JsonObject thread = state.find("message_threads", id.getAsString());
                if (thread != null && isParticipant(thread, request.user)) {
                    addOnce(thread.getAsJsonArray("archived_by"), id(request.user));
                }
            }
            return success();
        });
        server.route("POST", "message_threads/create_to_management", request -> {
            JsonObject body = request.json();
            String text = string(body, "body");
            if (text == null || text.trim().isEmpty()) {
                return StubServer.Reply.error(422, "A message needs a body.");
            }
            String subject = string(body, "subject");
            JsonObject thread = newThread(request.user, MANAGEMENT, subject == null || subject.isEmpty() ? "Lease renewal offer" : subject);
            if (string(body, "messagable_type") != null) {
                thread.addProperty("messagable_type", string(body, "messagable_type"));
                JsonObject messagable = new JsonObject();
                messagable.addProperty("id", string(body, "messagable_id"));
                messagable.addProperty("messagable_type", string(body, "messagable_type"));
                thread.add("messagable", messagable);
            }
            addMessage(thread, id(request.user), text);
            state.add("message_threads", thread);
            return success();
        });
        server.route("POST", "message_threads/{id}/mark_read", request -> {
            Object thread = threadOf(request);
            if (!(thread instanceof JsonObject)) {
                return thread;
            }
            addOnce(((JsonObject) thread).getAsJsonArray("read_by"), id(request.user));
            return success();
        });
        server.route("POST", "message_threads/{id}/archive", request -> {
            Object thread = threadOf(request);
            if (!(thread instanceof JsonObject)) {
                return thread;
            }
            addOnce(((JsonObject) thread).getAsJsonArray("archived_by"), id(request.user));
            return success();
        });
        server.route("POST", "message_threads/{id}/reply", request -> {
            Object found = threadOf(request);
            if (!(found instanceof JsonObject)) {
                return found;
            }
            JsonObject thread = (JsonObject) found;
            String text = string(request.json(), "body");
            if (!thread.get("can_reply").getAsBoolean()) {
                return StubServer.Reply.error(403, "Replies are turned off for this conversation.");
            }
            if (text == null || text.trim().isEmpty()) {
                return StubServer.Reply.error(422, "A reply needs a body.");
            }
            JsonObject message = addMessage(thread, id(request.user), text);
            return wrap("message", messageJson(message, request.user));
        });

        server.route("GET", "community_posts.json", request -> {
            JsonArray posts = new JsonArray();
            for (JsonObject post : sortedByDate(state.collection("community_posts"), "created_at")) {
                if (string(post, "building_id").equals(string(request.user, "building_id"))) {
                    posts.add(postJson(post, request.user, true));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("community_posts", posts);
            answer.addProperty("total", posts.size());
            return answer;
        });
        server.route("POST", "community_posts", request -> {
            JsonObject body = request.json();
            String subject = string(body, "subject");
            String description = string(body, "description");
            if (subject == null || subject.trim().isEmpty() || description == null || description.trim().isEmpty()) {
                return StubServer.Reply.error(422, "A post needs a subject and a text.");
            }
            JsonObject post = new JsonObject();
            post.addProperty("building_id", string(request.user, "building_id"));
            post.addProperty("user_id", id(request.user));
            post.addProperty("subject", subject);
            post.addProperty("description", description);
            post.addProperty("created_at", now());
            if (string(body, "photo") != null) {
                post.addProperty("photo_url", "data:image/jpeg;base64," + string(body, "photo"));
            }
            state.add("community_posts", post);
            return wrap("community_post", postJson(post, request.user, true));
        });
        server.route("DELETE", "community_posts/{id}", request -> {
            JsonObject post = state.find("community_posts", request.param("id"));
            if (post == null) {
                return StubServer.Reply.error(404, "No such post.");
            }
            if (!string(post, "user_id").equals(id(request.user))) {
                return StubServer.Reply.error(403, "Only its author can delete a post.");
            }
            state.remove("community_posts", request.param("id"));
            return success();
        });
        server.route("GET", "community_posts/{id}/message_threads", request -> {
            JsonObject post = state.find("community_posts", request.param("id"));
            if (post == null) {
                return StubServer.Reply.error(404, "No such post.");
            }
            return page(postThreads(post, request.user), request);
        });
        server.route("POST", "community_posts/{id}/reply", request -> {
            JsonObject post = state.find("community_posts", request.param("id"));
            if (post == null) {
                return StubServer.Reply.error(404, "No such post.");
            }
            String text = string(request.json(), "body");
            if (text == null || text.trim().isEmpty()) {
                return StubServer.Reply.error(422, "A message needs a body.");
            }
            if (string(post, "user_id").equals(id(request.user))) {
                return StubServer.Reply.error(422, "Residents reply to their own posts in the post's conversations.");
            }
            JsonObject thread = null;
            for (JsonObject existing : postThreads(post, request.user)) {
                thread = existing;
            }
            if (thread == null) {
                thread = newThread(request.user, string(post, "user_id"), string(post, "subject"));
                thread.addProperty("messagable_type", "CommunityPost");
                thread.addProperty("community_post_id", string(post, "id"));
                state.add("message_threads", thread);
            }
            addMessage(thread, id(request.user), text);
            return wrap("message_thread", threadJson(thread, request.user, false));
        });
        server.route("POST", "maintenance_requests/{id}/reply", request -> {
            String text = string(request.json(), "body");
            if (text == null || text.trim().isEmpty()) {
                return StubServer.Reply.error(422, "A message needs a body.");
            }
            JsonObject maintenanceRequest = state.find("maintenance_requests", request.param("id"));
            JsonObject messagable = new JsonObject();
            messagable.addProperty("id", request.param("id"));
            messagable.addProperty("messagable_type", "MaintenanceRequest");
            messagable.addProperty("created_at", now());
            messagable.addProperty("status", "open");
            messagable.addProperty("summary", "Maintenance request");
            if (maintenanceRequest != null) {
                for (String key : new String[]{"created_at", "opened_at", "closed_at", "status", "summary", "schedule_info",
                        "resident_required", "category", "photo_url"}) {
                    if (maintenanceRequest.has(key)) {
                        messagable.add(key, maintenanceRequest.get(key));
                    }
                }
            }
            JsonObject thread = newThread(request.user, MANAGEMENT, string(messagable, "summary"));
            thread.addProperty("messagable_type", "MaintenanceRequest");
            thread.add("messagable", messagable);
            addMessage(thread, id(request.user), text);
            state.add("message_threads", thread);
            if (maintenanceRequest != null) {
                maintenanceRequest.addProperty("message_thread_id", string(thread, "id"));
            }
            return wrap("message_thread", threadJson(thread, request.user, false));
        });
    }

    /** The resident's threads that are not archived, newest first. */
    private List<JsonObject> inbox(JsonObject resident) {
        List<JsonObject> threads = new ArrayList<>();
        for (JsonObject thread : sortedByDate(state.collection("message_threads"), null)) {
            if (isParticipant(thread, resident) && !contains(thread.getAsJsonArray("archived_by"), id(resident))) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** The conversations on a post that the resident takes part in (its author takes part in all). */
    private List<JsonObject> postThreads(JsonObject post, JsonObject resident) {
        List<JsonObject> threads = new ArrayList<>();
        for (JsonObject thread : sortedByDate(state.collection("message_threads"), null)) {
            if (string(post, "id").equals(string(thread, "community_post_id")) && isParticipant(thread, resident)) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** One page (?page=, ?per_page=) of threads, with whether it is the last and the unread count. */
    private JsonObject page(List<JsonObject> threads, StubServer.Request request) {
        int page = Math.max(1, Integer.parseInt(request.query.getOrDefault("page", "1")));
        int perPage = Math.max(1, Integer.parseInt(request.query.getOrDefault("per_page", "10")));
        boolean shallow = "true".equals(request.query.get("shallow"));
        JsonArray out = new JsonArray();
        int unread = 0;
        for (int i = 0; i < threads.size(); i++) {
            if (i >= (page - 1) * perPage && i < page * perPage) {
                out.add(threadJson(threads.get(i), request.user, shallow));
            }
            if (!contains(threads.get(i).getAsJsonArray("read_by"), id(request.user))) {
                unread++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("message_threads", out);
        answer.addProperty("is_last_page", page * perPage >= threads.size());
        answer.addProperty("unread_count", unread);
        return answer;
    }

    private int unreadCount(JsonObject resident, boolean bulletinOnly) {
        int count = 0;
        for (JsonObject thread : inbox(resident)) {
            boolean bulletin = "CommunityPost".equals(string(thread, "messagable_type"));
            if ((!bulletinOnly || bulletin) && !contains(thread.getAsJsonArray("read_by"), id(resident))) {
                count++;
            }
        }
        return count;
    }

    /** The thread of the path's {id}, or an error reply when it isn't the resident's. */
    private Object threadOf(StubServer.Request request) {
        JsonObject thread = state.find("message_threads", request.param("id"));
        return thread != null && isParticipant(thread, request.user) ? thread : StubServer.Reply.error(404, "No such conversation.");
    }

    private JsonObject newThread(JsonObject resident, String other, String subject) {
        JsonObject thread = new JsonObject();
        thread.addProperty("id", "t" + state.newId());
        JsonArray participants = new JsonArray();
        participants.add(id(resident));
        participants.add(other);
        thread.add("participants", participants);
        thread.addProperty("subject", subject);
        thread.add("messagable_type", null);
        thread.addProperty("can_reply", true);
        thread.add("read_by", new JsonArray());
        thread.add("archived_by", new JsonArray());
        thread.add("messages", new JsonArray());
        return thread;
    }

    /** Adds a message: the thread is read by its sender only, and back in everyone's inbox. */
    private JsonObject addMessage(JsonObject thread, String userId, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("id", "m" + state.newId());
        message.addProperty("user_id", userId);
        message.addProperty("body", text);
        message.addProperty("created_at", now());
        thread.getAsJsonArray("messages").add(message);
        JsonArray readBy = new JsonArray();
        readBy.add(userId);
        thread.add("read_by", readBy);
        thread.add("archived_by", new JsonArray());
        return message;
    }

    private JsonObject threadJson(JsonObject thread, JsonObject resident, boolean shallow) {
        JsonArray messages = thread.getAsJsonArray("messages");
        JsonObject last = messages.size() == 0 ? null : messages.get(messages.size() - 1).getAsJsonObject();
        JsonObject out = new JsonObject();
        out.addProperty("id", string(thread, "id"));
        out.addProperty("subject", string(thread, "subject"));
        out.addProperty("messagable_type", string(thread, "messagable_type"));
        out.addProperty("can_reply", thread.get("can_reply").getAsBoolean());
        out.addProperty("is_read", contains(thread.getAsJsonArray("read_by"), id(resident)));
        out.addProperty("created_at", last == null ? now() : string(last, "created_at"));
        out.addProperty("latest_message", last == null ? null : string(last, "body"));
        String other = null;
        for (JsonElement p : thread.getAsJsonArray("participants")) {
            if (!p.getAsString().equals(id(resident))) {
                other = p.getAsString();
            }
        }
        out.addProperty("name", displayName(other));
        out.addProperty("avatar_url", "");
        if (thread.has("community_post_id")) {
            JsonObject post = state.find("community_posts", string(thread, "community_post_id"));
            if (post != null) {
                out.add("messagable", postJson(post, resident, false));
            }
        } else if (thread.has("messagable")) {
            out.add("messagable", thread.get("messagable"));
        }
        if (!shallow) {
            JsonArray outMessages = new JsonArray();
            for (JsonElement m : messages) {
                outMessages.add(messageJson(m.getAsJsonObject(), resident));
            }
            out.add("messages", outMessages);
        }
        return out;
    }

    private JsonObject messageJson(JsonObject message, JsonObject resident) {
        JsonObject out = new JsonObject();
        out.addProperty("id", string(message, "id"));
        out.addProperty("body", string(message, "body"));
        out.addProperty("created_at", string(message, "created_at"));
        out.addProperty("is_from_me", string(message, "user_id").equals(id(resident)));
        out.addProperty("sender_name", displayName(string(message, "user_id")));
        return out;
    }

    /** A post as the resident sees it; with its conversations when withThreads. */
    private JsonObject postJson(JsonObject post, JsonObject resident, boolean withThreads) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "subject", "description", "created_at", "photo_url"}) {
            if (post.has(key)) {
                out.add(key, post.get(key));
            }
        }
        out.addProperty("messagable_type", "CommunityPost");
        out.add("main_message_id", null);
        JsonObject user = new JsonObject();
        user.addProperty("id", string(post, "user_id"));
        user.addProperty("semi_anonymous_name", displayName(string(post, "user_id")));
        user.addProperty("avatar_url", "");
        out.add("user", user);
        if (withThreads) {
            JsonArray threads = new JsonArray();
            boolean unread = false;
            for (JsonObject thread : postThreads(post, resident)) {
                threads.add(threadJson(thread, resident, true));
                unread |= !contains(thread.getAsJsonArray("read_by"), id(resident));
            }
            JsonObject info = new JsonObject();
            info.addProperty("total", threads.size());
            info.addProperty("has_unread_message", unread);
            info.add("message_threads", threads);
            out.add("message_info", info);
        }
        return out;
    }

    /** "Management", or a resident's first name and last initial. */
    private String displayName(String userId) {
        if (userId == null || MANAGEMENT.equals(userId)) {
            return "Management";
        }
        JsonObject person = state.resident(userId);
        if (person == null) {
            for (JsonElement e : state.collection("bulletin_neighbours")) {
                if (string(e.getAsJsonObject(), "id").equals(userId)) {
                    person = e.getAsJsonObject();
                }
            }
        }
        if (person == null) {
            return "A neighbour";
        }
        String last = string(person, "last_name");
        return string(person, "first_name") + (last == null || last.isEmpty() ? "" : " " + last.charAt(0) + ".");
    }

    /** Records newest first, by a date key, or for threads by their latest message. */
    private static List<JsonObject> sortedByDate(JsonArray records, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : records) {
            list.add(e.getAsJsonObject());
        }
        list.sort((a, b) -> date(b, key).compareTo(date(a, key)));
        return list;
    }

    private static String date(JsonObject record, String key) {
        if (key != null) {
            return string(record, key);
        }
        JsonArray messages = record.getAsJsonArray("messages");
        return messages.size() == 0 ? "" : string(messages.get(messages.size() - 1).getAsJsonObject(), "created_at");
    }

    private static boolean isParticipant(JsonObject thread, JsonObject resident) {
        return contains(thread.getAsJsonArray("participants"), id(resident));
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static void addOnce(JsonArray array, String value) {
        if (!contains(array, value)) {
            array.add(value);
        }
    }

    private static String id(JsonObject resident) {
        return resident.get("id").getAsString();
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add(key, value);
        return o;
    }

    private static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
