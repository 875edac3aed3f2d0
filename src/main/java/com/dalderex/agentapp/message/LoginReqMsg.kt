/*
 * Login request carrying email, password and fcmToken, each nullable and null by default.
 */
package com.dalderex.agentapp.message

data class LoginReqMsg (
    var email: String? = null,
    var password: String? = null,
    var fcmToken: String? = null,
)
