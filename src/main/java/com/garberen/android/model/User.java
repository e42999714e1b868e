/*
 * Builds the signed-in resident in one constructor from the session's org.json object. Plain
 * fields are read with fallbacks. The home-card objects and rsvps are bound with Gson through
 * their JSON text, and the other lists go through each model's own array parser. optArray and
 * optObject give missing keys an empty array or null instead of throwing. After construction, the
 * unread counts are the only fields with setters, and removeMaintenanceReview edits the reviews
 * list.
 */
package com.garberen.android.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garberen.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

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
    // What the home screen's cards show (each absent or empty when the API sends none)
    private final PreMoveInChecklistData preMoveInChecklist;
    private final SurveyCardData surveyCardData;
    private final LeaseRenewalOfferCardData leaseRenewalOffer;
    private final MoveInReport moveInReport;
    private final RentCardData rentCardData;
    private final List<MaintenanceRequest> maintenanceReviews;
    private final List<MaintenanceRequest> maintenanceRequests;
    private final List<Visitor> visitors;
    private final List<AuthorizedEntrant> authorizedEntrants;
    private final List<Reservation> reservations;
    private final List<UserRentable> userRentables = new ArrayList<>();
    private final List<Package> packages;
    private final List<Rsvp> rsvps;

    public User(JSONObject json) throws JSONException, ParseException {
        // id is required: getString throws JSONException when the key is absent, and the whole
        // User fails.
        id = json.getString("id");
        // Absent names fall back to "", which getName then trims away.
        firstName = json.optString("first_name", "");
        lastName = json.optString("last_name", "");
        email = optString(json, "email");
        phone = optString(json, "phone");
        avatarUrl = optString(json, "avatar_url");
        status = optString(json, "status");
        // When residency_type is present, its value is used, and a JSON null there gives null.
        // When the key is absent, status is reused, so {"status":"future"} alone gives
        // residencyType "future".
        residencyType = json.has("residency_type") ? optString(json, "residency_type") : status;
        moveInDate = optString(json, "move_in_date");
        earliestDate = optString(json, "earliest_date");
        // An absent auth_provider is stored as the text "null", not Java null.
        authProvider = json.optString("auth_provider", "null");
        // Blank, not null, when there is none: callers test it with isBlank().
        clickpayRedirectUrl = json.isNull("clickpay_redirect_url") ? "" : json.getString("clickpay_redirect_url");
        // Absent counts start at 0; these are the only fields with setters.
        unreadMessageCount = json.optInt("unread_message_count", 0);
        unreadBulletinCount = json.optInt("unread_bulletin_count", 0);
        // With no features array the list stays empty, so hasFeature is false for every name.
        JSONArray featureList = json.optJSONArray("features");
        if (featureList != null) {
            for (int i = 0; i < featureList.length(); i++) {
                features.add(featureList.getString(i));
            }
        }
        // Each card is null when its key is absent or does not hold a JSON object.
        preMoveInChecklist = optObject(json, "pre_move_in_checklist", PreMoveInChecklistData.class);
        surveyCardData = optObject(json, "survey_card_data", SurveyCardData.class);
        leaseRenewalOffer = optObject(json, "lease_renewal_offer", LeaseRenewalOfferCardData.class);
        moveInReport = optObject(json, "move_in_report", MoveInReport.class);
        rentCardData = optObject(json, "rent_card_data", RentCardData.class);
        // optArray gives each parser an empty array for a missing key, so an absent list is
        // handled like an empty one.
        maintenanceReviews = MaintenanceRequest.fromJsonArray(optArray(json, "maintenance_reviews"));
        maintenanceRequests = MaintenanceRequest.fromJsonArray(optArray(json, "maintenance_requests"));
        visitors = Visitor.fromJsonArray(optArray(json, "visitors"));
        authorizedEntrants = AuthorizedEntrant.fromJsonArray(optArray(json, "authorized_entrants"));
        reservations = Reservation.parseList(optArray(json, "reservations"));
        JSONArray rentables = optArray(json, "user_rentables");
        // Each element must be a JSON object; getJSONObject throws otherwise.
        for (int i = 0; i < rentables.length(); i++) {
            userRentables.add(new UserRentable(rentables.getJSONObject(i)));
        }
        packages = Package.fromJsonArray(optArray(json, "packages"));
        // The array is turned back into text for Gson. The anonymous TypeToken subclass keeps the
        // element type List<Rsvp>, which erasure would otherwise lose.
        rsvps = GsonUtil.gson().fromJson(optArray(json, "rsvps").toString(), new TypeToken<List<Rsvp>>() { }.getType());
    }

    /**
     * Returns a new empty array when the key is absent or holds something other than an array.
     */
    private static JSONArray optArray(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    /**
     * Round-trips the org.json object through its JSON text so Gson can bind it to the given
     * class; returns null when the key is absent or not an object.
     */
    private static <T> T optObject(JSONObject json, String key, Class<T> type) {
        JSONObject object = json.optJSONObject(key);
        return object == null ? null : GsonUtil.gson().fromJson(object.toString(), type);
    }

    /**
     * isNull runs first so that both an absent key and a JSON null come back as Java null.
     */
    static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        // Trimming drops the joining space when a part is empty: first "A" and last "" give "A".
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

    /**
     * Returns the same status field as getStatus, as do getResidencyStatus, getUserType and
     * getBookingType.
     */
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
        // List.contains compares with equals, so a feature matches only by exact, case-sensitive
        // text.
        return features.contains(feature);
    }

    public boolean isFeatureEnabled(String feature) {
        // Gives the same answer as hasFeature.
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

    public PreMoveInChecklistData getPreMoveInChecklist() {
        return preMoveInChecklist;
    }

    public SurveyCardData getSurveyCardData() {
        return surveyCardData;
    }

    public LeaseRenewalOfferCardData getLeaseRenewalOffer() {
        return leaseRenewalOffer;
    }

    public MoveInReport getMoveInReport() {
        return moveInReport;
    }

    public RentCardData getRentCardData() {
        return rentCardData;
    }

    /** Completed maintenance requests that wait for the resident's review. */
    public List<MaintenanceRequest> getMaintenanceReviews() {
        return maintenanceReviews;
    }

    /** Drops a request from the reviews to do, once it is reviewed or the review declined. */
    public void removeMaintenanceReview(MaintenanceRequest maintenanceRequest) {
        // Matches by id through equals rather than by object identity, so a copy of the request
        // still matches. It stops at the first match, so a repeated id further on stays.
        for (int i = 0; i < maintenanceReviews.size(); i++) {
            if (maintenanceReviews.get(i).getId().equals(maintenanceRequest.getId())) {
                maintenanceReviews.remove(i);
                return;
            }
        }
    }

    public List<MaintenanceRequest> getMaintenanceRequests() {
        return maintenanceRequests;
    }

    public List<Visitor> getVisitors() {
        return visitors;
    }

    public List<AuthorizedEntrant> getAuthorizedEntrants() {
        return authorizedEntrants;
    }

    public List<Reservation> getReservations() {
        return reservations;
    }

    public List<UserRentable> getUserRentables() {
        return userRentables;
    }

    public List<Package> getPackages() {
        return packages;
    }

    public List<Rsvp> getRsvps() {
        return rsvps;
    }
}
