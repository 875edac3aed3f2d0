/*
 * Every field is a nullable String defaulting to null, so idMember is a String here but an Int in
 * TagihanRegistrasi.
 */
package com.dalderex.agentapp.message

data class Winner(
    var idMember: String? = null,
    var nama: String? = null,
    var kelompok: String? = null,
    var kota: String? = null,
    var path: String? = null,
    var dotTagihanRegistrasi: String? = null
)
