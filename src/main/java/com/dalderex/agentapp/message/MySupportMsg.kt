/*
 * Mutable record of nullable text fields and an amount defaulting to 0.0.
 */
package com.dalderex.agentapp.message

data class MySupportMsg(
    var nama: String? = null,
    var kota: String? = null,
    var attachmentPath: String? = null,
    var nominal: Double = 0.0,
    var dotTagihanRegistrasi: String? = null
)
