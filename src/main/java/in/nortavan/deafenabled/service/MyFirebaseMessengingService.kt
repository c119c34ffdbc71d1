/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed token is cached and registered with the
 * backend through Utils, and each data message becomes a status-bar notification.
 * onMessageReceived reads the msg, title and type keys from the data payload, uses the app name
 * when the title is missing, and passes all three to sendNotificationNew. That method builds an
 * intent back to the splash screen carrying the notification type and wraps it in a one-shot
 * PendingIntent. It then picks a channel-based or legacy builder by SDK level and posts the
 * notification under a single fixed id.
 */
package `in`.nortavan.deafenabled.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import `in`.nortavan.deafenabled.R
import `in`.nortavan.deafenabled.activity.SplashScreenActivity
import `in`.nortavan.deafenabled.utils.Utils
import `in`.nortavan.utils.NortavanUtils

import java.util.Random

class MyFirebaseMessengingService:FirebaseMessagingService() {

        override fun onNewToken(token: String) {
            super.onNewToken(token)
            NortavanUtils.getInstance().saveToSharedPreference(this, "FIREBASE_TOKEN", token)//save the token into shared preference so that we can send this to API as device information
            Utils.sendTokenToserver(this)//Register device on server
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val msg = remoteMessage.data["msg"]
        var title = remoteMessage.data["title"]
        val notificationType = remoteMessage.data["type"]
        // A missing, empty or whitespace-only title falls back to the app name. A null msg still
        // posts a notification, just with no body text.
        if (title.isNullOrBlank())
            title = getString(R.string.app_name)
        sendNotificationNew(title, msg, notificationType)
    }

    private fun sendNotificationNew(title: String?, message: String?, notificationType: String?) {

        val intent = Intent(this, SplashScreenActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        intent.putExtra("EXTRA_IS_FROM_NOTIFICATION", true)
        intent.putExtra("EXTRA_NOTIFICATION_TYPE", notificationType)

        // A random request code keeps each PendingIntent distinct, so one notification's extras
        // are not reused for another. FLAG_ONE_SHOT lets the intent fire only once.
        val pendingIntent = PendingIntent.getActivity(this, Random().nextInt(), intent,PendingIntent.FLAG_ONE_SHOT)

        var builder: NotificationCompat.Builder
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Android 8.0 and later require a channel. Creating a channel that already exists with the
        // same id changes nothing, so calling this for every message has no extra effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel("Notifications", "Notifications", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(notificationChannel)

            builder = NotificationCompat.Builder(applicationContext, notificationChannel.id)
            // From Android 8.0 on, the channel's importance, not this priority, decides how the
            // notification is shown.
            builder.priority = NotificationCompat.PRIORITY_MAX
        } else {
            builder = NotificationCompat.Builder(applicationContext)
            builder.priority = NotificationCompat.PRIORITY_HIGH
        }
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        builder = builder.setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(title)
                .setTicker(getString(R.string.app_name))
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)

        // a fixed id makes each new notification replace the previous one
        val notificationId = 0
        notificationManager.notify(notificationId, builder.build())
    }


}
