/*
 * Wraps a single nullable, mutable string that defaults to null.
 */
package com.dalderex.agentapp.message

data class PeriodeArisan(
    var setPeriodeTerakhir: String? = null
)
