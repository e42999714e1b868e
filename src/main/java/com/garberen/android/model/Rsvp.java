/*
 * Holds one RSVP record filled from JSON: user id, record id, event id and name, guest count and
 * display time. Only event id, event name and display time have getters.
 */
package com.garberen.android.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

/**
 * With no declared constructor, the fields start at null and 0 until Gson sets them by reflection
 * from the named JSON keys.
 */
public final class Rsvp {
  @SerializedName("user_id")
  private String userId;
  @SerializedName("id")
  private String id;
  @SerializedName("event_id")
  private int eventId;
  @SerializedName("event_name")
  private String eventName;
  @SerializedName("guests")
  private int guests;
  @SerializedName("time_display")
  private String timeDisplay;

  public final int getEventId() {
      return this.eventId;
  }

  public final String getEventName() {
      return eventName;
  }

  public final String getTimeDisplay() {
      return timeDisplay;
  }

  public boolean equals(Object o) {
      if(this != o) {
          if(o instanceof Rsvp) {
              Rsvp other = (Rsvp)o;
              // Compares all six fields: ints with == and strings with the null-safe
              // Intrinsics.areEqual.
              if(Intrinsics.areEqual(this.id, other.id) && Intrinsics.areEqual(this.userId, other.userId) && this.eventId == other.eventId && Intrinsics.areEqual(this.eventName, other.eventName) && this.guests == other.guests && Intrinsics.areEqual(this.timeDisplay, other.timeDisplay)) {
                  return true;
              }
          }

          return false;
      } else {
          return true;
      }
  }

  /**
   * Folds the fields in the order id, userId, eventId, eventName, guests, timeDisplay, multiplying
   * by 31 between them and counting null strings as 0.
   */
  public int hashCode() {
      String value = this.id;
      int result = (value != null?value.hashCode():0) * 31;
      value = this.userId;
      int combined = ((((result + (value != null?value.hashCode():0)) * 31 + this.eventId) * 31 + (this.eventName != null?this.eventName.hashCode():0)) * 31 + this.guests) * 31;
      value = this.timeDisplay;
      return combined + (value != null?value.hashCode():0);
  }

  public String toString() {
      return "Rsvp(id=" + this.id + ", userId=" + this.userId + ", eventId=" + this.eventId + ", eventName=" + this.eventName + ", guests=" + this.guests + ", timeDisplay=" + this.timeDisplay + ")";
  }
}
