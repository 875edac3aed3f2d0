/*
 * Dashboard totals: the two BigInteger counts must be given, while the two Double amounts are
 * optional and default to null.
 */
package com.dalderex.agentapp.message

import java.math.BigInteger

data class DashboardMain(
    var totalReferral: BigInteger,
    var bonusSupport: Double?=null,
    var withdrawWaiting: Double?=null,
    var supportCount: BigInteger
)
