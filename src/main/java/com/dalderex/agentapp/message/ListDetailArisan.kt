/*
 * Concrete ArrayList subclass whose element type is fixed to DetailArisan, so it needs no type
 * arguments.
 */
package com.dalderex.agentapp.message

class ListDetailArisan : ArrayList<DetailArisan>()
