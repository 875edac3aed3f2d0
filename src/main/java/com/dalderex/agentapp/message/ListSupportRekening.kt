/*
 * Concrete ArrayList subclass whose element type is fixed to SupportRekening, so it needs no type
 * arguments.
 */
package com.dalderex.agentapp.message

class ListSupportRekening: ArrayList<SupportRekening>()
