package com.dalderex.agentapp.message

import java.math.BigDecimal

/**
 * Defaults give a no-argument constructor; the total is an exact BigDecimal, while the
 * installments are Longs starting at 0.
 */
data class TagihanRegistrasi(
    var idMember: Int = 0,
    var date: String? = null,
    var due: String? = null,
    var totalTagihanRegistrasi: BigDecimal? = null,
    var cicilanRegistrasi_1: Long = 0,
    var cicilanRegistrasi_2: Long = 0,
    var cicilanRegistrasi_3: Long = 0,
    var cicilanRegistrasi_4: Long = 0,
    var cicilanRegistrasi_5: Long = 0
)
