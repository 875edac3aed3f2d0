/*
 * Holds app version details, with the version number and update flag defaulting to 0.
 */
package com.dalderex.agentapp.message

data class AppVersion (
    var title: String? = null,
    var content: String? = null,
    var version:Int = 0,
    var updateFlag:Int = 0
)
