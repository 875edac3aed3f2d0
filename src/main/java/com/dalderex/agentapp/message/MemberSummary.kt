/*
 * Mutable record of totals defaulting to zero or null; one uses BigDecimal, the rest Double.
 */
package com.dalderex.agentapp.message

import java.math.BigDecimal

data class MemberSummary(
    var id: Int = 0,
    var totalRegistrasi: BigDecimal? = null,
    var totalTagihanArisan: Double = 0.0,
    var totalTagihanInfaq: Double = 0.0,
    var totalTagihan: Double = 0.0,
    var minimumTagihan: Double = 0.0
)
