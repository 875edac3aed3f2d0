/*
 * Mutable record of an amount plus request date, transfer date and status strings, with every
 * field defaulted.
 */
package com.dalderex.agentapp.message

data class HistorySupportMsg (
    var nominal: Double = 0.0,
    var tanggalRequest: String?=null,
    var tanggalTransfer: String?=null,
    var status: String?=null,

)
