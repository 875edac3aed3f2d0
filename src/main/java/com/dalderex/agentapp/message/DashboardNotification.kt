/*
 * Notification record whose fields all have defaults: strings start null and notificationRead
 * starts at 0.
 */
package com.dalderex.agentapp.message

data class DashboardNotification (
    var tanggal: String? = null,
    var header: String? = null,
    var content: String? = null,
    var notificationRead: Int = 0
)
