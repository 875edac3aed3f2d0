/*
 * Mutable record of nullable text fields plus a numeric total.
 */
package com.dalderex.agentapp.message

import java.io.Serializable

/**
 * Serializable lets Java object serialization write and read instances.
 */
data class Member(
    var idMember: String? = null,
    var idJaringan: String? = null,
    var nama: String? = null,
    var phone: String? = null,
    var kota: String? = null,
    var attachmentPath: String? = null,
    var totalTagihan: Double = 0.0,
    var dotTagihanRegistrasi: String? = null
) : Serializable
