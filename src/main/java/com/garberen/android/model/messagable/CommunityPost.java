/*
 * Represents a community post, either parsed from server JSON with its author, photo, creation
 * date and message threads, or drafted locally by the three-string constructor, which marks it as
 * the current user's own. parseList walks a response's community_posts array up to its total count
 * and skips elements that fail to parse. The JSON constructor sets each final field on every
 * branch before an early return. It reads message_info last to build the thread list and the
 * unread flag.
 */
package com.garberen.android.model.messagable;

import android.text.TextUtils;

import com.garberen.android.Application;
import com.garberen.android.model.MessageThread;
import com.garberen.android.util.Logger;
import com.garberen.android.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityPost implements Messagable {

    /**
     * The loop bound is total, not the array's length. If total exceeds the array, or
     * community_posts is missing while total was read, each extra index throws JSONException,
     * which is logged and skipped. A missing total leaves length at 0 and gives an empty list.
     */
    public static List<CommunityPost> parseList(JSONObject communityJSON) {
        JSONArray communityPostArray;
        final ArrayList<CommunityPost> posts;
        int ii, length;
        length = 0;
        JSONObject object;
        try {
            length = communityJSON.getInt("total");
            communityPostArray = communityJSON.getJSONArray("community_posts");
        } catch (JSONException e) {
            communityPostArray = new JSONArray();
        }
        posts = new ArrayList<>();
        for (ii = 0; ii < length; ii++) {
            try {
                object = communityPostArray.getJSONObject(ii);
                posts.add(new CommunityPost(object));
            } catch (JSONException e) {
                Logger.d(e);
                e.printStackTrace();
            }
        }
        return posts;
    }

    private final String id;
    private final String mRawPhotoUrl;
    private final String semiAnonymousName;
    private final String subject;
    private final String description;
    private final String summary;
    private final String mAvatarUrl;
    private String mainMessageId;
    private Date createdAt;
    private boolean hasUnreadMessages;
    private ArrayList<MessageThread> messageThreads;
    private final boolean own;

    /**
     * Builds a local draft with no id, photo, author name or avatar, and own set to true.
     * createdAt, mainMessageId and messageThreads stay null.
     */
    public CommunityPost(String subject, String description, String summary) {
        this.subject = subject;
        this.description = description;
        this.summary = summary;
        id = null;
        mRawPhotoUrl = null;
        semiAnonymousName = null;
        mAvatarUrl = null;
        own = true;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public String formatCreatedAt() {
        return Util.getPostDateFormat().format(createdAt);
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return summary;
    }

    public String getId() {
        return id;
    }

    public String getMainMessageId() {
        return mainMessageId;
    }

    public ArrayList<MessageThread> getMessageThreads() {
        return messageThreads;
    }

    @Override
    public String getMessagableId() {
        return id;
    }

    @Override
    public String getMessagableType() {
        return "CommunityPost";
    }

    public String getPhotoUrl() {
        return mRawPhotoUrl;
    }

    public String getSemiAnonymousName() {
        return semiAnonymousName;
    }

    public String getSubject() {
        return subject;
    }

    public boolean hasSummary() {
        return !TextUtils.isEmpty(summary);
    }

    public boolean isOwn() {
        return own;
    }

    public boolean hasUnreadMessages() {
        return hasUnreadMessages;
    }

    /**
     * Only a null URL counts as no photo; the JSON constructor stores null for a missing or null
     * photo_url.
     */
    public boolean hasPhoto() {
        return mRawPhotoUrl != null;
    }

    public CommunityPost(JSONObject communityPost) throws JSONException {
        id = communityPost.getString("id");
        subject = communityPost.getString("subject");
        description = communityPost.getString("description");

        // isNull is true both for a missing key and for an explicit JSON null, and both cases give
        // a null main message id.
        if (communityPost.isNull("main_message_id")) {
            mainMessageId = null;
        } else {
            mainMessageId = communityPost.optString("main_message_id");
        }

        // A created_at that fails to parse falls back to the current time. A missing created_at
        // still throws JSONException out of the constructor.
        SimpleDateFormat dateFormat = Application.getDateFormat();
        try {
            this.createdAt = dateFormat.parse(communityPost.getString("created_at"));
        } catch (ParseException e) {
            this.createdAt = new Date();
        }

        String photoUrl = null;
        try {
            photoUrl = communityPost.isNull("photo_url") ? null : communityPost.getString("photo_url");
        } catch (JSONException e) {
            // A missing or null photo_url leaves the post without a photo.
        }
        mRawPhotoUrl = photoUrl;


        // Both branches assign own, semiAnonymousName and mAvatarUrl because they are final. own
        // is true only when the user's id equals the current user's id. Without a user object, the
        // avatar falls back to a top-level avatar_url read with optString, so a missing key there
        // does not throw.
        JSONObject userObject = communityPost.optJSONObject("user");
        if (userObject != null) {
            this.own = userObject.getString("id").equals(Application.getInstance().getCurrentUser().getId());
            semiAnonymousName = userObject.getString("semi_anonymous_name");
            mAvatarUrl = userObject.getString("avatar_url");
        } else {
            this.own = false;
            this.semiAnonymousName = null;
            this.mAvatarUrl = communityPost.optString("avatar_url");
        }

        // This is assigned before the early return below, because a final field must be set on
        // every path.
        summary = null;

        // community post message threads
        JSONObject messageInfo = communityPost.optJSONObject("message_info");
        // Without message_info, messageThreads stays null and hasUnreadMessages stays false.
        if (messageInfo == null) { return; }

        JSONArray messageArray;

        int length = 0;

        try {
            // total is read first. If it fails, neither the unread flag nor the array is read and
            // length stays 0. If only message_threads fails, every index up to total throws and is
            // logged.
            length = messageInfo.getInt("total");
            this.hasUnreadMessages = messageInfo.optBoolean("has_unread_message");
            messageArray = messageInfo.getJSONArray("message_threads");
        } catch (Exception e) {
            messageArray = new JSONArray();
        }
        messageThreads = new ArrayList<>();

        for (int ii = 0; ii < length; ii++) {
            try {
                JSONObject messageObject = messageArray.getJSONObject(ii);
                messageThreads.add(new MessageThread(messageObject));
            } catch (Exception e) {
                Logger.d(e);
                e.printStackTrace();
            }
        }
    }
}
