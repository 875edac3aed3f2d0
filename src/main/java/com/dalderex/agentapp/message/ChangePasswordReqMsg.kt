/*
 * Carries the old and new password for a password change request.
 */
package com.dalderex.agentapp.message

data class ChangePasswordReqMsg(
    var oldPassword: String? = null,
    var newPassword: String? = null
)
