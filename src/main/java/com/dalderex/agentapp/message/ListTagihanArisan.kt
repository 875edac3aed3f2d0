/*
 * Concrete ArrayList subclass whose element type is fixed to TagihanArisan, so it needs no type
 * arguments.
 */
package com.dalderex.agentapp.message

class ListTagihanArisan: ArrayList<TagihanArisan>()
