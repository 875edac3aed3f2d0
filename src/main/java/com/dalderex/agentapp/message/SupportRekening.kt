/*
 * Holds four nullable bank-account strings and is Serializable, so instances can pass through Java
 * serialization.
 */
package com.dalderex.agentapp.message

import java.io.Serializable

data class SupportRekening (
    var bankId: String? = null,
    var namaBank: String? = null,
    var noRekening: String? = null,
    var atasNama: String? = null
): Serializable
