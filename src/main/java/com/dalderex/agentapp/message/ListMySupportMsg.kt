/*
 * Concrete ArrayList subclass whose element type is fixed to MySupportMsg, so it needs no type
 * arguments.
 */
package com.dalderex.agentapp.message

class ListMySupportMsg: ArrayList<MySupportMsg>()
