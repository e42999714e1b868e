/*
 * Parses one maintenance request from the API's JSON, or an array of them, into an immutable
 * object with getters. id and created_at are required. Optional dates and strings go through two
 * private helpers that turn an absent or JSON-null key into Java null, while status and summary
 * fall back to an empty string. Dates become Calendar values through DateFormats.parseCalendar.
 */
package com.garberen.android.model;

import com.garberen.android.util.DateFormats;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A resident's maintenance request. messageThreadId is null until management has answered in a
 * message thread; completedAt is set once the work is done (a completed request awaiting the
 * resident's review is a "maintenance review").
 */
public class MaintenanceRequest {
    private final String id;
    private final Calendar createdAt;
    private final Calendar openedAt;
    private final Calendar closedAt;
    private final Calendar completedAt;
    private final String status;
    private final String summary;
    private final String scheduleInfo;
    private final boolean residentRequired;
    private final String category;
    private final String photoUrl;
    private final String messageThreadId;

    public MaintenanceRequest(JSONObject json) throws ParseException, JSONException {
        // getString throws JSONException when id or created_at is missing, and the constructor
        // passes it on, so no half-filled request is built.
        this.id = json.getString("id");
        this.createdAt = DateFormats.parseCalendar(json.getString("created_at"));
        // Each of these is null when its key is absent or null, so a request not yet opened,
        // closed or completed has null here.
        this.openedAt = optCalendar(json, "opened_at");
        this.closedAt = optCalendar(json, "closed_at");
        this.completedAt = optCalendar(json, "completed_at");
        // "" rather than null when the key is missing.
        this.status = json.optString("status", "");
        this.summary = json.optString("summary", "");
        this.scheduleInfo = optString(json, "schedule_info");
        this.residentRequired = json.optBoolean("resident_required", false);
        this.category = optString(json, "category");
        this.photoUrl = optString(json, "photo_url");
        // Null until a thread exists for the request.
        this.messageThreadId = optString(json, "message_thread_id");
    }

    /**
     * isNull is true both for a missing key and for JSON null, and both give null. Any other value
     * is parsed, so one unreadable date stops the whole request from being built.
     */
    private static Calendar optCalendar(JSONObject json, String key) throws ParseException, JSONException {
        return json.isNull(key) ? null : DateFormats.parseCalendar(json.getString(key));
    }

    /**
     * The isNull check comes first, so a JSON null gives Java null and not the text "null" that
     * optString can return for it. A number such as 42 becomes "42".
     */
    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    public String getId() {
        return id;
    }

    public Calendar getCreatedAt() {
        return createdAt;
    }

    public Calendar getOpenedAt() {
        return openedAt;
    }

    public Calendar getClosedAt() {
        return closedAt;
    }

    public Calendar getCompletedAt() {
        return completedAt;
    }

    public String getStatus() {
        return status;
    }

    public String getSummary() {
        return summary;
    }

    public String getScheduleInfo() {
        return scheduleInfo;
    }

    public boolean isResidentRequired() {
        return residentRequired;
    }

    public String getCategory() {
        return category;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getMessageThreadId() {
        return messageThreadId;
    }

    /**
     * Builds the list in array order; an empty array gives an empty list. The first element that
     * fails to parse throws, and no list is returned.
     */
    public static List<MaintenanceRequest> fromJsonArray(JSONArray array) throws ParseException, JSONException {
        List<MaintenanceRequest> requests = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            requests.add(new MaintenanceRequest(array.getJSONObject(i)));
        }
        return requests;
    }
}
