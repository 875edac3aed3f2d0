/*
 * Flowable subscriber that requests every item, keeps the last emitted string and, on completion,
 * parses it with Gson into a ResponseMsg of tClass for the callback. Failures are mapped to
 * ResponseMsg codes rather than rethrown, so the callback handles success and error alike.
 */
package com.dalderex.common.connection

import com.dalderex.common.CommonUtil
import com.dalderex.common.Constant
import com.dalderex.common.message.ResponseMsg
import com.google.gson.Gson

import io.reactivex.FlowableSubscriber

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.ConnectException

import org.reactivestreams.Subscription

import retrofit2.HttpException

class ApiSubs<T>(var tClass: Class<T>, var callback: (ResponseMsg<T>) -> Unit): FlowableSubscriber<String> {

    private var data: String? = null

    override fun onComplete() {
        CommonUtil.log("COMMON", "On Complete : $data")
        if (data != null) {
            callback(Gson().fromJson(data, GenericType(tClass)))
        } else {
            callback(ResponseMsg("99", "Error Data Server") )
        }
    }

    /**
     * Requesting Long.MAX_VALUE removes backpressure limits; without any request the upstream
     * would deliver no items.
     */
    override fun onSubscribe(s: Subscription) {
        s.request(Long.MAX_VALUE)
    }

    override fun onError(t: Throwable) {
        CommonUtil.log("COMMON", "On Error : ${t.javaClass.name}==${t.message}")
        // An HttpException adds its status code to the message, so a 404 gives SERVER_EXCEPTION
        // followed by 404.
        when (t) {
            is HttpException -> callback.invoke(ResponseMsg(Constant.FAILED_HTTP, Constant.SERVER_EXCEPTION + t.code()))
            is ConnectException -> callback.invoke(ResponseMsg(Constant.NO_CONNECTION, Constant.CONNECT_EXCEPTION))
            else -> callback.invoke(ResponseMsg(Constant.FAILED_EXC, Constant.SERVER_EXCEPTION + t.message))
        }
    }

    /**
     * Only the latest string is kept; each emission overwrites the previous one.
     */
    override fun onNext(t: String) {
        this.data = t
    }

    /**
     * Supplies ResponseMsg<X> as a ParameterizedType so Gson deserializes the payload as tClass.
     */
    private class GenericType<X>(var wrapped: Class<X>): ParameterizedType {

        override fun getRawType(): Type {
            return ResponseMsg::class.java
        }

        override fun getActualTypeArguments(): Array<Type> {
            return arrayOf(wrapped)
        }

        override fun getOwnerType(): Type? {
            return null
        }

    }

}
