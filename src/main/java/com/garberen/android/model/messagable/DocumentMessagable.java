/*
 * Builds a document messagable from JSON, requiring id, title, file_url and a messagable_type of
 * Document. Any JSONException is rethrown unchecked, so the constructor declares no exception.
 */
package com.garberen.android.model.messagable;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentMessagable implements Messagable {
    private final String messagableId;
    private final String title;
    private final String fileUrl;

    public DocumentMessagable(JSONObject messagableJSON) {
        try {
            this.messagableId = messagableJSON.getString("id");
            this.title = messagableJSON.getString("title");
            this.fileUrl = messagableJSON.getString("file_url");

            // Ensure that this actually corresponds to a Document messagable.
            if (!messagableJSON.getString("messagable_type").equals("Document")) {
                // The type is checked after the fields are read, so a missing field is reported
                // before a wrong type. Throwing inside the try sends this case through the same
                // rethrow.
                throw new JSONException("messagable_type is not 'Document'");
            }
        } catch (JSONException e) {
            // Let the caller handle this
            throw rethrow(e);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    @Override
    public String getMessagableId() {
        return messagableId;
    }

    @Override
    public String getMessagableType() {
        return "Document";
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the checked JSONException escapes unchanged; the method never
        // returns normally.
        throw (T) thrown;
    }
}
