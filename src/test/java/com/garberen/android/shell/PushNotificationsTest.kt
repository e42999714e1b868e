/*
 * Delivers push payloads through CloudFivePush.deliver and checks what the NotificationManager
 * received. Before each test, the resident signs in and PushRegistrar registers the device.
 * notifications reads Robolectric's shadow of the system NotificationManager, and tapOpens lists
 * the intents saved in a notification's content PendingIntent; in every test that posts a
 * notification, the first of these is the home screen. Tests look notifications up by fixed ids: 1
 * for a message, 2 for a lease offer, 3 for a plain alert.
 */
package com.garberen.android.shell

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.core.os.bundleOf
import org.robolectric.RuntimeEnvironment
import com.cloudfiveapp.push.CloudFivePush
import com.garberen.android.Application
import com.garberen.android.StubApi
import com.garberen.android.services.PushRegistrar
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.ui.leaserenewaloffers.LeaseRenewalOfferActivity
import com.garberen.android.ui.messages.MessageThreadActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Pushes as the CloudFive SDK hands them to the app, after sign-in registered the device. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationsTest {
    @get:Rule
    val api = StubApi()

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read takes the shadow of the current notification service.
     */
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun register() {
        api.signIn()
        PushRegistrar.register()
    }

    /** The screens a tap on the notification opens, bottom (home) to top. */
    private fun tapOpens(notification: Notification) =
            shadowOf(notification.contentIntent).savedIntents.map { it.component!!.className }

    @Test
    fun newMessagePushCountsItAndOpensTheThread() {
        // The count before the push, for comparison afterwards.
        val unread = Application.getInstance().currentUser.unreadMessageCount
        CloudFivePush.deliver(bundleOf("message_id" to "42", "alert" to "Ada: the package is here"))

        val notification = notifications.getNotification(1)
        assertEquals("New message", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Ada: the package is here", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(listOf(HomeScreenActivity::class.java.name, MessageThreadActivity::class.java.name), tapOpens(notification))
        // The top intent carries the message id under messageId.
        assertEquals("42", shadowOf(notification.contentIntent).savedIntents.last().getStringExtra("messageId"))
        // The push raises the resident's unread count by one.
        assertEquals(unread + 1, Application.getInstance().currentUser.unreadMessageCount)
    }

    @Test
    fun leaseOfferPushOpensTheOffer() {
        CloudFivePush.deliver(bundleOf("type" to "new_lease_renewal_offer", "lease_renewal_offer_id" to "7", "alert" to "Your renewal offer"))

        val notification = notifications.getNotification(2)
        assertEquals(listOf(HomeScreenActivity::class.java.name, LeaseRenewalOfferActivity::class.java.name), tapOpens(notification))
    }

    @Test
    fun alertPushOpensHome() {
        CloudFivePush.deliver(bundleOf("alert" to "Water shut-off", "body" to "From 9 to 11 tomorrow"))

        val notification = notifications.getNotification(3)
        assertEquals("Water shut-off", notification.extras.getString(Notification.EXTRA_TITLE))
        // An alert with no type opens home on top of home.
        assertEquals(listOf(HomeScreenActivity::class.java.name, HomeScreenActivity::class.java.name), tapOpens(notification))
    }

    @Test
    fun pushWithoutTextPostsNothing() {
        // No alert text, so no notification is posted.
        CloudFivePush.deliver(bundleOf("type" to "something_else"))

        assertEquals(0, notifications.allNotifications.size)
    }
}
