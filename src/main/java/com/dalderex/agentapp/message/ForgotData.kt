/*
 * Holds an email and token pair, both nullable and null by default.
 */
package com.dalderex.agentapp.message

data class ForgotData(
    var email: String?=null,
    var token: String? = null
)
