/*
 * Carries the fields of a request to add a referral; every field defaults to null.
 */
package com.dalderex.agentapp.message

data class AddReferralReqMsg(
    var nama: String? = null,
    var email: String? = null,
    var phone: String? = null,
    var referrerCode: String? = null,
    var supportCode:String? = null
)
