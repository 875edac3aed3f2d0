package com.dalderex.agentapp.message

import java.math.BigDecimal

/**
 * Defaults give a no-argument constructor; the total is an exact BigDecimal, while the
 * installments are Ints starting at 0.
 */
data class TagihanRegistrasi(
    var idMember: Int = 0,
    var date: String? = null,
    var due: String? = null,
    var totalTagihanRegistrasi: BigDecimal? = null,
    var cicilanRegistrasi_1: Int = 0,
    var cicilanRegistrasi_2: Int = 0,
    var cicilanRegistrasi_3: Int = 0,
    var cicilanRegistrasi_4: Int = 0,
    var cicilanRegistrasi_5: Int = 0
)
