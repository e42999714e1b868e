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
 * A guest the resident has invited: an entrant of the building that is not an authorized entrant.
 * checkedInAt stays null until the guest has been checked in at the front desk.
 */
public class Visitor {
    private final String id;
    private final String name;
    private final Calendar checkedInAt;

    public Visitor(JSONObject obj) throws ParseException, JSONException {
        this.id = obj.getString("id");
        this.name = obj.getString("name");
        this.checkedInAt = obj.isNull("datetime_in") ? null : DateFormats.parseCalendar(obj.getString("datetime_in"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Calendar getCheckedInAt() {
        return checkedInAt;
    }

    public static List<Visitor> fromJsonArray(JSONArray array) throws ParseException, JSONException {
        List<Visitor> visitors = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            visitors.add(new Visitor(array.getJSONObject(i)));
        }
        return visitors;
    }
}
