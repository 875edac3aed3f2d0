/*
 * Concrete ArrayList subclass whose element type is fixed to HistorySupportMsg, so it needs no
 * type arguments.
 */
package com.dalderex.agentapp.message

class ListHistorySupportMsg: ArrayList<HistorySupportMsg>()
