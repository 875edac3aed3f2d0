/*
 * Login result holding identifiers, name, profile path, token and an Int type that defaults to 0;
 * it implements Serializable, so Java serialization can write it out whole.
 */
package com.dalderex.agentapp.message

import java.io.Serializable

data class LoginRespMsg (
    var idMember: String? = null,
    var idSupport: String? = null,
    var nama: String? = null,
    var profileFilePath: String? = null,
    var type: Int = 0,
    var token: String? = null
): Serializable
