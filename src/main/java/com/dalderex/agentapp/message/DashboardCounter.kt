/*
 * Wraps one integer dashboard counter, which defaults to 0 when absent.
 */
package com.dalderex.agentapp.message

data class DashboardCounter(
    var counter: Int = 0
)
