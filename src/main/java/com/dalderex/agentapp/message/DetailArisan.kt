/*
 * Mutable arisan detail record in which every field has a default, so it can be built with no
 * arguments; strings start null and numbers start at zero.
 */
package com.dalderex.agentapp.message

data class DetailArisan(
    var idMember: Double = 0.0,
    var idarisan: String? = null,
    var periodeDari: String? = null,
    var periodeSampai: String? = null,
    var kelompok: Int = 0,
    var gramasi: Int = 0,
    var periodemenang: Int = 0,
    var textPemenang: String? = null,
    var dotPemenang: Int = 0,
    var dotArisan: Int = 0,
    var statusmemberarisan: Int = 0
)
