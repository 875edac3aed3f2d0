/*
 * Withdrawal details as nullable Strings, nominal included, each defaulting to null.
 */
package com.dalderex.agentapp.message

data class WithdrawReqMsg(
    var nominal: String? = null,
    var bank: String? = null,
    var noRekening: String? = null,
    var atasNama: String? = null
)
