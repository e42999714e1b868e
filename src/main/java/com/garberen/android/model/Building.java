/*
 * Reads the building once from a JSONObject in the constructor and exposes it through getters over
 * final fields. Plain strings and flags come through org.json with defaults. The pet texts,
 * package text and event calendar id go through User.optString. The tiles go to the shared Gson
 * instance.
 */
package com.garberen.android.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.garberen.android.util.GsonUtil;

/**
 * The resident's building, as the session JSON's "building" object carries it.
 */
public class Building implements Serializable {
    private final String id;
    private final String name;
    private final String paymentPortalUrl;
    private final String petAgreement;
    private final String petRegistrationHeader;
    private final String petTermsUrl;
    private final String packageAcknowledgementText;
    private final boolean signatureRequired;
    private final List<BuildingTile> buildingTiles;
    private final String eventCalendarId;

    public Building(JSONObject json) throws JSONException, ParseException {
        // The id is required: getString throws JSONException when it is missing, and the
        // constructor passes that on.
        id = json.getString("id");
        // A missing name becomes "" rather than null.
        name = json.optString("name", "");
        // Blank, not null, when there is none: callers test it with isBlank().
        paymentPortalUrl = json.isNull("payment_portal_url") ? "" : json.getString("payment_portal_url");
        petAgreement = User.optString(json, "pet_agreement");
        petRegistrationHeader = User.optString(json, "pet_registration_header");
        petTermsUrl = User.optString(json, "pet_terms_url");
        packageAcknowledgementText = User.optString(json, "package_acknowledgement_text");
        // A missing flag counts as no signature required.
        signatureRequired = json.optBoolean("signature_required", false);
        eventCalendarId = User.optString(json, "event_calendar_id");
        // The tile array is turned back into JSON text and parsed by Gson into BuildingTile
        // objects in array order, then copied into an ArrayList. Without the key the list is
        // empty, never null. When the key is present it must hold an array, or getJSONArray throws
        // JSONException.
        buildingTiles = json.has("building_tiles") ? new ArrayList<>(Arrays.asList(GsonUtil.getGson().fromJson(
                json.getJSONArray("building_tiles").toString(), BuildingTile[].class))) : new ArrayList<>();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPaymentPortalUrl() {
        return paymentPortalUrl;
    }

    public String getPetAgreement() {
        return petAgreement;
    }

    public String getPetRegistrationHeader() {
        return petRegistrationHeader;
    }

    public String getPetTermsUrl() {
        return petTermsUrl;
    }

    public String getPackageAcknowledgementText() {
        return packageAcknowledgementText;
    }

    public boolean getSignatureRequired() {
        return signatureRequired;
    }

    public List<BuildingTile> getBuildingTiles() {
        return buildingTiles;
    }

    public String getEventCalendarId() {
        return eventCalendarId;
    }
}
