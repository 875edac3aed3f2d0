/*
 * Carries one nullable password, which the no-argument default leaves null.
 */
package com.dalderex.agentapp.message

data class ValidatePasswordReqMsg(
    var password: String? = null
)
