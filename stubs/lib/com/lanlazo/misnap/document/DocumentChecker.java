/*
 * Stand-in for the MiSnap document-capture SDK (a device camera SDK, not served by any registry):
 * only the members that the app's workflow fragments and MiSnapModule use.
 */
package com.lanlazo.misnap.document;

import java.io.Serializable;

/** What kind of document a capture job is for, from its MiSnapDocumentType. */
public class DocumentChecker implements Serializable {
    private final String documentType;

    public DocumentChecker(String documentType) {
        this.documentType = documentType == null ? "" : documentType;
    }

    public boolean isCheck() {
        return documentType.startsWith("Check");
    }

    public boolean isPassport() {
        return documentType.equals("PASSPORT");
    }

    public boolean isIdCardFront() {
        return documentType.equals("ID_CARD_FRONT");
    }

    public boolean isIdCardBack() {
        return documentType.equals("ID_CARD_BACK");
    }

    public boolean isDriversLicense() {
        return documentType.equals("DRIVER_LICENSE");
    }

    public boolean isBarcode() {
        return documentType.equals("PDF417");
    }

    public boolean isIdDocument() {
        return isPassport() || isIdCardFront() || isIdCardBack() || isDriversLicense();
    }
}
