// Stand-in for Firebase Cloud Messaging (Google's service can't be had here): the service base and the message.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(remoteMessage: RemoteMessage?) {}

    open fun onNewToken(token: String?) {}
}

class RemoteMessage(val from: String?, val data: Map<String, String>, val notification: Notification?) {

    class Notification(val title: String?, val body: String?)
}
