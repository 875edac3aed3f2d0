/*
 * Groups Serializable summary amounts, where four Double fields default to 0.0 and total alone is
 * a nullable BigInteger.
 */
package com.dalderex.agentapp.message

import java.io.Serializable
import java.math.BigInteger

data class SupportSummary (
        var available : Double = 0.0,
        var total : BigInteger? = null,
        var waiting : Double = 0.0,
        var validating : Double = 0.0,
        var withdrawed : Double = 0.0
): Serializable
