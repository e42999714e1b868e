/*
 * Models an entrant, built either from explicit values or from one JSON object, and turns a JSON
 * array into a sorted list of the entries flagged as authorized entrants. The JSON constructor
 * sets id, parsed check-in and expiry times and always marks the entrant authorized. The explicit
 * constructor leaves id and check-in time null. fromJsonArray feeds each flagged object to the
 * JSON constructor and then sorts the result.
 */
package com.garberen.android.model;

import com.garberen.android.Application;
import com.garberen.android.util.DateFormats;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizedEntrant {
  private final String entryDates;
  private final Calendar datetimeIn;
  private final String name;
  private final String id;
  private final String company;
  private final Calendar expiresAt;
  private final boolean isAuthorized;

  public AuthorizedEntrant(String name, String company, String entryDates, Calendar expiresAt,
      boolean isAuthorized) {
    this.name = name;
    this.company = company;
    this.entryDates = entryDates;
    this.expiresAt = expiresAt;
    this.isAuthorized = isAuthorized;
    this.id = null;
    Application.getInstance().getCurrentUser().getId();
    this.datetimeIn = null;
  }

  /**
   * getString throws JSONException when id, name, user_id, company or entry_dates is missing. Date
   * fields are parsed only when present and non-null, and are otherwise stored as null.
   */
  public AuthorizedEntrant(JSONObject json) throws ParseException, JSONException {
    this.id = json.getString("id");
    this.name = json.getString("name");
    json.getString("user_id");
    this.company = json.getString("company");

    if (!json.isNull("datetime_out")) {
      DateFormats.parseCalendar(json.getString("datetime_out"));
    }

    if (!json.isNull("datetime_in")) {
      this.datetimeIn = DateFormats.parseCalendar(json.getString("datetime_in"));
    } else {
      this.datetimeIn = null;
    }

    if (!json.isNull("expires_at")) {
      this.expiresAt = DateFormats.parseCalendar(json.getString("expires_at"));
    } else {
      this.expiresAt = null;
    }

    json.optString("photo_url");
    json.optString("signature_url");
    this.entryDates = json.getString("entry_dates");
    this.isAuthorized = true;
  }

  public Calendar getDatetimeIn() {
    return this.datetimeIn;
  }

  public String getCompany() {
    return this.company;
  }

  public String getId() {
    return this.id;
  }

  public String getEntryDates() {
    return this.entryDates;
  }

  /**
   * Returns the expiry as Date.toString text, or null when no expiry was set.
   */
  public String getExpiresAt() {
    return this.expiresAt == null ? null : this.expiresAt.getTime().toString();
  }

  public boolean isAuthorized() {
    return this.isAuthorized;
  }

  public String getName() {
    return this.name;
  }

  @SneakyThrows
  public static List<AuthorizedEntrant> fromJsonArray(JSONArray jsonArray) {
    List<AuthorizedEntrant> entrants = new ArrayList<>();
    for (int i = 0; i < jsonArray.length(); i++) {
      JSONObject objectEntry = jsonArray.getJSONObject(i);
      // getBoolean throws when the flag is missing. Objects whose flag is false are skipped.
      if (objectEntry.getBoolean("is_authorized_entrant")) {
        entrants.add(new AuthorizedEntrant(objectEntry));
      }
    }

    // Entrants with a check-in time sort ahead of those without one. Otherwise, including when
    // both have a time, order is by company and then by name. The time values themselves are never
    // compared.
    Collections.sort(entrants, new Comparator<AuthorizedEntrant>() {
      @Override
      public int compare(AuthorizedEntrant first, AuthorizedEntrant second) {
        Calendar firstIn = first.getDatetimeIn();
        Calendar secondIn = second.getDatetimeIn();
        if (firstIn == null && secondIn != null) {
          return 1;
        }
        if (firstIn != null && secondIn == null) {
          return -1;
        }
        int retValue = first.getCompany().compareTo(second.getCompany());
        if (retValue == 0) {
          return first.getName().compareTo(second.getName());
        }
        return retValue;
      }
    });
    return entrants;
  }
}
