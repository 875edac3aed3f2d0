/*
 * Concrete ArrayList subclass whose element type is fixed to Winner, so it needs no type
 * arguments.
 */
package com.dalderex.agentapp.message

class ListWinner : ArrayList<Winner>()
