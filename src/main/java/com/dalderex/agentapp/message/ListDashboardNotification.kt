/*
 * Concrete ArrayList subclass whose element type is fixed to DashboardNotification, so it needs no
 * type arguments.
 */
package com.dalderex.agentapp.message

class ListDashboardNotification : ArrayList<DashboardNotification>()
