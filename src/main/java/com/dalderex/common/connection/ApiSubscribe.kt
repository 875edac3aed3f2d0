/*
 * Subscriber that requests all items, keeps the last emitted string and, on completion, parses it
 * with Gson straight into tClass for the callback. An absent value or any error gives the callback
 * null, so the callback sees null in both cases.
 */
package com.dalderex.common.connection

import com.dalderex.common.CommonUtil
import com.google.gson.Gson

import io.reactivex.FlowableSubscriber

import org.reactivestreams.Subscription

class ApiSubscribe<T>(var tClass: Class<T>, var callback: (T?) -> Unit) : FlowableSubscriber<String> {

    private var data: String? = null

    override fun onComplete() {
        if (data != null) {
            callback(Gson().fromJson(data, tClass))
        } else {
            callback(null)
        }
    }

    override fun onSubscribe(s: Subscription) {
        s.request(Long.MAX_VALUE)
    }

    override fun onNext(t: String?) {
        CommonUtil.log("COMMON", t)
        this.data = t
    }

    override fun onError(t: Throwable) {
        CommonUtil.log("COMMON", t.message)
        callback(null)
    }
}
