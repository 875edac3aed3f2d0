/*
 * Concrete ArrayList subclass whose element type is fixed to Member, so it needs no type
 * arguments.
 */
package com.dalderex.agentapp.message

class ListMember : ArrayList<Member>()
