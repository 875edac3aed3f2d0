/*
 * Carries an optional typed payload beside optional rc and rm strings, all null by default.
 */
package com.dalderex.common.message

data class ResponseMsg<T>(
    val rc: String?= null,
    val rm: String?= null,
    val data: T?= null
)
