/*
 * Keeps the app's settings, session tokens and one-time flags in a single private
 * SharedPreferences file, reached through Application.getInstance() on every access, so the
 * Application must exist before any call here. Four private helpers do the reading and writing: a
 * string reads as null when absent and is removed when set to null, and a flag reads as false when
 * absent; ints and longs read as 0. Each write goes through the androidx edit extension, which
 * changes the in-memory map at once and writes the file in the background. The properties and
 * static getter/setter pairs differ only in key and type.
 */
package com.garberen.android

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * The app's stored settings and session, kept in one SharedPreferences file. Kotlin callers use the
 * Okta and payments values as properties; everything else is a pair of static calls.
 */
object AppFlags {

    /**
     * Name of the preferences file; renaming it leaves every stored value behind in the old file.
     */
    private const val PREFS = "app_flags"

    /**
     * A getter, not a stored field: each access asks the Application for the file, and Android
     * returns the same instance for the same name, so every accessor shares one in-memory copy.
     */
    private val prefs: SharedPreferences
        get() = Application.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun string(key: String): String? = prefs.getString(key, null)
    /**
     * Storing null removes the key instead, so the matching getter returns null again, just as
     * before the first write.
     */
    private fun putString(key: String, value: String?) = prefs.edit { if (value == null) remove(key) else putString(key, value) }
    /**
     * A missing key reads as false, so every flag below starts false on a fresh install.
     */
    private fun flag(key: String): Boolean = prefs.getBoolean(key, false)
    private fun putFlag(key: String, value: Boolean) = prefs.edit { putBoolean(key, value) }

    /** Loads the preferences file early; a no-op once it is loaded. */
    @JvmStatic fun init() {
        // Reading the property runs its getter, which opens the file; the returned object is
        // thrown away.
        prefs
    }

    @JvmStatic var userId: String?
        get() = string("user_id")
        set(value) = putString("user_id", value)

    @JvmStatic var accessToken: String?
        get() = string("access_token")
        set(value) = putString("access_token", value)

    @JvmStatic var refreshToken: String?
        get() = string("refresh_token")
        set(value) = putString("refresh_token", value)

    @JvmStatic var residentId: String?
        get() = string("resident_id")
        set(value) = putString("resident_id", value)

    /** The session token that the API expects in X-Mobile-Doorman-Token. */
    @JvmStatic fun getToken(): String? = string("token")
    /**
     * Passing null removes the token, and ApiHeaders then leaves the token header out of every
     * call.
     */
    @JvmStatic fun setToken(value: String?) = putString("token", value)

    /** A token handed out for the property picker before a residency is chosen. */
    @JvmStatic fun getAuthToken(): String? = string("auth_token")
    @JvmStatic fun setAuthToken(value: String?) = putString("auth_token", value)

    @JvmStatic fun getPushToken(): String? = string("push_token")
    @JvmStatic fun setPushToken(value: String?) = putString("push_token", value)
    /**
     * Written here but never read through this object.
     */
    @JvmStatic fun setSelectedUnit(value: String?) = putString("selected_unit", value)

    @JvmStatic fun getSessionJson(): String? = string("session_json")
    @JvmStatic fun setSessionJson(value: String?) = putString("session_json", value)
    @JvmStatic fun getMoveInReportJson(): String? = string("move_in_report_json")
    @JvmStatic fun setMoveInReportJson(value: String?) = putString("move_in_report_json", value)

    @JvmStatic fun getEndpoint(): String? = string("endpoint")
    @JvmStatic fun setEndpoint(value: String?) = putString("endpoint", value)
    /** The Okta authorization server's base, ending in "/", when it is not the built-in one. */
    @JvmStatic fun getOktaEndpoint(): String? = string("okta_endpoint")
    @JvmStatic fun setOktaEndpoint(value: String?) = putString("okta_endpoint", value)
    @JvmStatic fun getAppNameHeader(): String? = string("app_name_header")
    @JvmStatic fun setAppNameHeader(value: String?) = putString("app_name_header", value)

    /**
     * The cached lists are kept as plain strings; passing null removes one.
     */
    @JvmStatic fun setCachedMessages(value: String?) = putString("cached_messages", value)
    @JvmStatic fun setCachedPackages(value: String?) = putString("cached_packages", value)
    @JvmStatic fun setCachedEvents(value: String?) = putString("cached_events", value)
    @JvmStatic fun setCachedNews(value: String?) = putString("cached_news", value)
    @JvmStatic fun setCachedAmenities(value: String?) = putString("cached_amenities", value)
    /**
     * Calls edit directly rather than a helper because it stores a long.
     */
    @JvmStatic fun setLastSyncTime(value: Long) = prefs.edit { putLong("last_sync_time", value) }

    @JvmStatic fun setNotificationsPrompted(value: Boolean) = putFlag("notifications_prompted", value)
    @JvmStatic fun setLocationPrompted(value: Boolean) = putFlag("location_prompted", value)
    @JvmStatic fun setTutorialShown(value: Boolean) = putFlag("tutorial_shown", value)
    @JvmStatic fun setRatingPrompted(value: Boolean) = putFlag("rating_prompted", value)
    @JvmStatic fun setPaymentsLinked(value: Boolean) = putFlag("payments_linked", value)
    @JvmStatic fun setMoveInShown(value: Boolean) = putFlag("move_in_shown", value)
    @JvmStatic fun setMoveOutShown(value: Boolean) = putFlag("move_out_shown", value)
    /**
     * Reads 0 until setUnreadCount has stored a value.
     */
    @JvmStatic fun getUnreadCount(): Int = prefs.getInt("unread_count", 0)
    @JvmStatic fun setUnreadCount(value: Int) = prefs.edit { putInt("unread_count", value) }

    @JvmStatic fun setBuildingId(value: String?) = putString("building_id", value)
    /** The residency picked at sign-in; ApiHeaders names it in every call while it is set. */
    @JvmStatic fun getResidencyId(): String? = string("residency_id")
    @JvmStatic fun setResidencyId(value: String?) = putString("residency_id", value)
    @JvmStatic fun setBuildingName(value: String?) = putString("building_name", value)
    @JvmStatic fun setAccountId(value: String?) = putString("account_id", value)
    @JvmStatic fun setAccountName(value: String?) = putString("account_name", value)
    @JvmStatic fun getVersionCode(): String? = string("version_code")
    @JvmStatic fun setVersionCode(value: String?) = putString("version_code", value)

    /**
     * Reads 0 until setLaunchCount has stored a value.
     */
    @JvmStatic fun getLaunchCount(): Int = prefs.getInt("launch_count", 0)
    @JvmStatic fun setLaunchCount(value: Int) = prefs.edit { putInt("launch_count", value) }
    /**
     * A result of 0 means no first-launch time has been stored yet.
     */
    @JvmStatic fun getFirstLaunchTime(): Long = prefs.getLong("first_launch_time", 0L)
    @JvmStatic fun setFirstLaunchTime(value: Long) = prefs.edit { putLong("first_launch_time", value) }

    @JvmStatic fun hasMadeReservation(): Boolean = flag("has_made_reservation")
    @JvmStatic fun setHasMadeReservation(value: Boolean) = putFlag("has_made_reservation", value)
    @JvmStatic fun hasAddedVisitor(): Boolean = flag("has_added_visitor")
    @JvmStatic fun setHasAddedVisitor(value: Boolean) = putFlag("has_added_visitor", value)
    @JvmStatic fun hasAddedAuthorizedEntrant(): Boolean = flag("has_added_authorized_entrant")
    @JvmStatic fun setHasAddedAuthorizedEntrant(value: Boolean) = putFlag("has_added_authorized_entrant", value)
    @JvmStatic fun hasPaidRent(): Boolean = flag("has_paid_rent")
    @JvmStatic fun setHasPaidRent(value: Boolean) = putFlag("has_paid_rent", value)
    @JvmStatic fun hasSubmittedMaintenanceRequest(): Boolean = flag("has_submitted_maintenance_request")
    @JvmStatic fun setHasSubmittedMaintenanceRequest(value: Boolean) = putFlag("has_submitted_maintenance_request", value)
    @JvmStatic fun hasRsvpd(): Boolean = flag("has_rsvpd")
    /**
     * Writes the same has_rsvpd key that hasRsvpd reads; passing false clears it again.
     */
    @JvmStatic fun markRsvpCompleted(value: Boolean) = putFlag("has_rsvpd", value)
    @JvmStatic fun hasCheckedOutPackage(): Boolean = flag("has_checked_out_package")
    @JvmStatic fun setHasCheckedOutPackage(value: Boolean) = putFlag("has_checked_out_package", value)

    /**
     * Each change flag is a plain boolean: it stays true until a caller writes false.
     */
    @JvmStatic fun isConversationsChanged(): Boolean = flag("conversations_changed")
    @JvmStatic fun setConversationsChanged(value: Boolean) = putFlag("conversations_changed", value)
    @JvmStatic fun isMessagesChanged(): Boolean = flag("messages_changed")
    @JvmStatic fun setMessagesChanged(value: Boolean) = putFlag("messages_changed", value)
    @JvmStatic fun isCommunityPostsChanged(): Boolean = flag("community_posts_changed")
    @JvmStatic fun setCommunityPostsChanged(value: Boolean) = putFlag("community_posts_changed", value)
    @JvmStatic fun isPetsUpdated(): Boolean = flag("pets_updated")
    @JvmStatic fun setPetsUpdated(value: Boolean) = putFlag("pets_updated", value)
}
