/*
 * An EventBus message posted when a push notification arrives, carrying a flag.
 */
package com.dalderex.agentapp.util

data class NewNotifEvent(val status: Boolean) {

}
