/*
 * Holds referrer and support ids and names, all nullable and defaulting to null.
 */
package com.dalderex.agentapp.message

data class Referrer(
        var idReferrer : String? = null,
        var namaReferrer : String? = null,
        var idSupport : String? = null,
        var namaSupport : String? = null
)
