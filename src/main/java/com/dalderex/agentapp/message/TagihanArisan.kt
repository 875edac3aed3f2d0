/*
 * Holds one bill record whose numeric fields default to zero and whose two dates are nullable
 * strings.
 */
package com.dalderex.agentapp.message

data class TagihanArisan (
    var id : Int = 0,
    var totalTagihan : Double = 0.0,
    var cicilanKe : Int = 0,
    var amountCicilanArisan : Double = 0.0,
    var amountInfaq : Double = 0.0,
    var detailGramasi : Int = 0,
    var detailKelompok : Int = 0,
    var date : String? = null,
    var dueDate : String? = null

)
