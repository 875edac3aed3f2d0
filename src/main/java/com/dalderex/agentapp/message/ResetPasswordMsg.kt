/*
 * Carries email, password and token as nullable strings, each defaulting to null.
 */
package com.dalderex.agentapp.message

data class ResetPasswordMsg (
        var email : String? = null,
        var password : String? = null,
        var token : String? = null
)
