/*
 * Pairs an optional TagihanRegistrasi with a mutable TagihanArisan list that starts empty rather
 * than null.
 */
package com.dalderex.agentapp.message

data class DetailMemberTagihan(
    var registrasi: TagihanRegistrasi? = null,
    var arisan: MutableList<TagihanArisan> = mutableListOf<TagihanArisan>()
)
