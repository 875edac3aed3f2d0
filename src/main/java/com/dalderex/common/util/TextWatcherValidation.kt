/*
 * Checks a field's text after each change against the rule picked by type and reports true or
 * false to the callback. The before-change and on-change hooks do nothing, so only the final text
 * is checked. A null text, or a type outside the six constants, produces no callback at all.
 */
package com.dalderex.common.util

import android.text.Editable
import android.text.TextWatcher

import com.dalderex.common.CommonUtil

class TextWatcherValidation(var type:Int, var callback: (valid:Boolean) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        if(s!=null)
        when(type){
            EMAIL -> {
                callback(CommonUtil.validEmail(s.toString()))
            }
            PHONE -> {
                callback(CommonUtil.validPhone(s.toString()))
            }
            EMAIL_PHONE -> {
                callback(CommonUtil.validEmailPhone(s.toString()))
            }
            NUMBER -> {
                callback(CommonUtil.validNumber(s.toString()))
            }
            ANY -> {
                // Spaces count as content, so " " is non-empty and passes.
                if(s.toString().isNotEmpty())
                    callback(true)
                else
                    callback(false)
            }
            PASSWORD -> {
                // At least five characters pass: "abcd" fails and "abcde" passes.
                if(s.toString().length<5)
                    callback(false)
                else
                    callback(true)
            }
        }
    }

    companion object{
        const val ANY = 0
        const val EMAIL_PHONE = 1
        const val EMAIL = 2
        const val PHONE = 3
        const val PASSWORD = 4
        const val NUMBER = 5
    }
}
