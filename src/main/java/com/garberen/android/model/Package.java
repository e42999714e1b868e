/*
 * Turns one org.json object from the API into an immutable held-package record, and a JSON array
 * into a list of them. fromJsonArray just calls the constructor on each element in order, so one
 * element that fails to parse makes the whole call throw, and no partial list is returned.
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
 * A package that the front desk holds for the resident: when it came, from which carrier, and an
 * optional description.
 */
public class Package {
    private final String id;
    private final Calendar date;
    private final String vendor;
    private final String description;

    public Package(JSONObject obj) throws ParseException, JSONException {
        // The id key is required: getString throws JSONException when it is absent.
        this.id = obj.getString("id");
        this.date = DateFormats.parseCalendar(obj.getString("date"));
        // An absent vendor becomes "" rather than null.
        this.vendor = obj.optString("vendor", "");
        // isNull is true for an absent key and for a JSON null, and both are stored as Java null.
        this.description = obj.isNull("description") ? null : obj.optString("description", null);
    }

    public String getId() {
        return id;
    }

    public Calendar getDate() {
        return date;
    }

    public String getVendor() {
        return vendor;
    }

    public String getDescription() {
        return description;
    }

    public static List<Package> fromJsonArray(JSONArray array) throws ParseException, JSONException {
        List<Package> packages = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            packages.add(new Package(array.getJSONObject(i)));
        }
        return packages;
    }
}
