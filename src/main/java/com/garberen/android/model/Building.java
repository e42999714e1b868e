package com.garberen.android.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;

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

    public Building(JSONObject json) throws JSONException, ParseException {
        id = json.getString("id");
        name = json.optString("name", "");
        paymentPortalUrl = User.optString(json, "payment_portal_url");
        petAgreement = User.optString(json, "pet_agreement");
        petRegistrationHeader = User.optString(json, "pet_registration_header");
        petTermsUrl = User.optString(json, "pet_terms_url");
        packageAcknowledgementText = User.optString(json, "package_acknowledgement_text");
        signatureRequired = json.optBoolean("signature_required", false);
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
}
