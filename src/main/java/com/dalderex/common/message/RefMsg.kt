/*
 * Holds an id paired with its text; both fields can be reassigned.
 */
package com.dalderex.common.message

data class RefMsg(
    var id: String,
    var text: String
)
