/*
 * Turns incoming push intents into system notifications for the signed-in user. Each intent is
 * parsed into a `PushMessage` subtype. A new message also raises the unread count, sends a local
 * broadcast and refreshes the message threads. `buildNotification` chooses the title and text for
 * each subtype and attaches the tap action from `createContentIntent`, which puts the home screen
 * underneath the target screen. `notificationId` gives each subtype one fixed id, so a newer
 * notification of the same kind replaces the older one.
 */
package com.garberen.android.push

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.garberen.android.Application
import com.garberen.android.api.ApiRequest
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.ui.leaserenewaloffers.LeaseRenewalOfferActivity
import com.garberen.android.ui.messages.MessageThreadActivity
import com.garberen.thefranklinjohnstongroup.R

/**
 * Handles push notifications.
 */
class PushNotificationHandler(context: Context) : com.cloudfiveapp.push.PushMessageReceiver {
    /**
     * The application context.
     */
    private val appContext : Context

    /**
     * The notification manager.
     */
    private val notificationManager : NotificationManager

    init {
        // Keeps the application context, not the one passed in, for building intents and reading
        // resources later.
        this.appContext = context.applicationContext
        this.notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    // Builds the intent opened when the notification is tapped, on top of the home screen
    private fun createContentIntent(message : PushMessage) : PendingIntent {
        val resultIntent : Intent
        when (message) {
            is PushMessage.NewMessage -> {
                resultIntent = MessageThreadActivity.createMessageIdIntent(appContext, message.messageId)
                // If the thread screen is already in the task, CLEAR_TOP removes the activities
                // above it, and SINGLE_TOP hands it the new intent instead of creating another
                // instance.
                resultIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                        .or(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }
            is PushMessage.AlertMessage -> {
                resultIntent = HomeScreenActivity.createIntent(appContext)
            }
            is PushMessage.LeaseRenewalOffer ->
                resultIntent = LeaseRenewalOfferActivity.createIntent(appContext, message.offerId)
            is PushMessage.GeneralMessage ->
                resultIntent = HomeScreenActivity.createIntent(appContext)
        }

        // The home screen goes under the target, so Back from the opened screen lands on home.
        val taskStackBuilder = TaskStackBuilder.create(appContext)
        taskStackBuilder.addNextIntent(HomeScreenActivity.createIntent(appContext))
        taskStackBuilder.addNextIntent(resultIntent)
        // Request code 0 with FLAG_UPDATE_CURRENT means a pending intent that matches an existing
        // one has its extras replaced by the newest ones.
        return taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)!!
    }

    @Suppress("DEPRECATION")
    private fun buildNotification(message: PushMessage): Notification {
        // Title and text per kind: a new message uses a fixed title with the alert as text. A
        // general message falls back to the app name when it has no alert. A lease offer has no
        // title.
        val title : String?
        val text : String?
        when (message) {
            is PushMessage.NewMessage -> {
                title = appContext.getString(R.string.notification_title_new_message)
                text = message.alert
            }
            is PushMessage.AlertMessage -> {
                title = message.alert
                text = message.body
            }
            is PushMessage.GeneralMessage -> {
                title = message.alert ?: appContext.getString(R.string.app_name)
                text = message.body
            }
            is PushMessage.LeaseRenewalOffer -> {
                title = null  // Don't show a title.
                text = message.alert
            }
        }

        val contentIntent = createContentIntent(message)

        // On Android 8 and later, the notification appears only if a channel with this id exists.
        val notificationBuilder = NotificationCompat.Builder(
            appContext,
            "com.garberen.android.channels.MESSAGE")
        notificationBuilder.setContentTitle(title)
        notificationBuilder.setContentText(text)

        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL)
        // Uses the app's own launcher icon as the small status-bar icon.
        notificationBuilder.setSmallIcon(appContext.applicationInfo.icon)

        notificationBuilder.setWhen(System.currentTimeMillis())
        // For lease offers the ticker is null, as the title is.
        notificationBuilder.setTicker(title)

        val bigTextStyle = NotificationCompat.BigTextStyle()
        // Lets the expanded notification show the whole text, not just one line.
        bigTextStyle.bigText(text)

        notificationBuilder.setStyle(bigTextStyle)

        notificationBuilder.setContentIntent(contentIntent)

        // The notification is removed when the user taps it.
        notificationBuilder.setAutoCancel(true)
        return notificationBuilder.build()
    }

    /**
     * Get notification id.
     *
     * @param message The push message
     * @return notification id
     */
    private fun notificationId(message : PushMessage) : Int {
        // For example, two new-message pushes both use id 1, so the second notification replaces
        // the first.
        return when (message) {
            is PushMessage.GeneralMessage -> 0
            is PushMessage.NewMessage -> 1
            is PushMessage.LeaseRenewalOffer -> 2
            is PushMessage.AlertMessage -> 3
        }
    }

    override fun onPushMessageReceived(intent : Intent) {
        // Return if bundle extras are null
        val extras = intent.extras ?: return

        // Get a reference to the current user
        val user = Application.getInstance().currentUser ?: return

        // Parse the push message
        val message = PushMessage.fromExtras(extras)

        // Only new messages have side effects besides the notification. The count is raised before
        // the broadcast, which carries no extras.
        when (message) {
            is PushMessage.NewMessage -> {
                // Increment the unread message count
                user.unreadMessageCount = user.unreadMessageCount + 1

                // Broadcast the unread message count update
                val unreadBroadcast = Intent("com.garberen.android.broadcast_event_update_unread_message_count")
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(unreadBroadcast)

                // Refresh the message threads
                ApiRequest.refresh("message_threads.json")
            }
            else -> {}
        }

        // Do not build the notification if the message is empty
        if (message.alert == null && message.body == null) {
            // A new message with no alert and no body has still raised the count and refreshed the
            // threads, but shows nothing.
            return
        }

        // Build notification
        val id = notificationId(message)
        // Posting under an id that is already shown replaces that notification.
        val notification = buildNotification(message)

        // Display notification
        notificationManager.notify(id, notification)
    }
}
