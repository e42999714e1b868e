package com.garberen.android.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in resident, as the session JSON's "user" object carries it.
 */
public class User implements Serializable {
    private final String id;
    private final String firstName;
    private final String lastName;
    private final String email;
    private final String phone;
    private final String avatarUrl;
    private final String status;
    private final String residencyType;
    private final String moveInDate;
    private final String earliestDate;
    private final String authProvider;
    private final String clickpayRedirectUrl;
    private final List<String> features = new ArrayList<>();
    private int unreadMessageCount;
    private int unreadBulletinCount;

    public User(JSONObject json) throws JSONException, ParseException {
        id = json.getString("id");
        firstName = json.optString("first_name", "");
        lastName = json.optString("last_name", "");
        email = optString(json, "email");
        phone = optString(json, "phone");
        avatarUrl = optString(json, "avatar_url");
        status = optString(json, "status");
        residencyType = json.has("residency_type") ? optString(json, "residency_type") : status;
        moveInDate = optString(json, "move_in_date");
        earliestDate = optString(json, "earliest_date");
        authProvider = json.optString("auth_provider", "null");
        clickpayRedirectUrl = optString(json, "clickpay_redirect_url");
        unreadMessageCount = json.optInt("unread_message_count", 0);
        unreadBulletinCount = json.optInt("unread_bulletin_count", 0);
        JSONArray featureList = json.optJSONArray("features");
        if (featureList != null) {
            for (int i = 0; i < featureList.length(); i++) {
                features.add(featureList.getString(i));
            }
        }
    }

    static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return (firstName + " " + lastName).trim();
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /** "current", "future" or "past": where the resident stands with the building. */
    public String getStatus() {
        return status;
    }

    public String getResidentStatus() {
        return status;
    }

    public String getResidencyStatus() {
        return status;
    }

    public String getUserType() {
        return status;
    }

    public String getBookingType() {
        return status;
    }

    public String getResidencyType() {
        return residencyType;
    }

    public String getMoveInDate() {
        return moveInDate;
    }

    public String getEarliestDate() {
        return earliestDate;
    }

    public String getAuthProvider() {
        return authProvider;
    }

    public String getClickpayRedirectUrl() {
        return clickpayRedirectUrl;
    }

    public boolean hasFeature(String feature) {
        return features.contains(feature);
    }

    public boolean isFeatureEnabled(String feature) {
        return hasFeature(feature);
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public int getUnreadBulletinCount() {
        return unreadBulletinCount;
    }

    public void setUnreadBulletinCount(int unreadBulletinCount) {
        this.unreadBulletinCount = unreadBulletinCount;
    }
}
