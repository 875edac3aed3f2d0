/*
 * Observer that keeps the last string a request emits and, on completion, parses it with Gson into
 * a ResponseMsg carrying tClass before handing it to the callback. Errors become ResponseMsg codes
 * instead: HTTP failures carry the status code, connection failures a no-connection code, and
 * anything else the exception message.
 */
package com.dalderex.common.connection

import com.dalderex.common.CommonUtil
import com.dalderex.common.Constant
import com.dalderex.common.message.ResponseMsg
import com.google.gson.Gson

import io.reactivex.observers.DisposableObserver

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.ConnectException

import retrofit2.HttpException

class ApiObs<T>(var tClass: Class<T>, var callback: (ResponseMsg<T>) -> Unit): DisposableObserver<String>() {

    private var data: String? = null

    override fun onComplete() {
        CommonUtil.log("COMMON", "On Complete : $data")
        // A completion with no emitted value yields code 99 instead of a parse of null.
        if (data != null) {
            callback(Gson().fromJson(data, GenericType(tClass)))
        } else {
            callback(ResponseMsg("99", "Error Data Server"))
        }
    }

    override fun onError(t: Throwable) {
        CommonUtil.log("COMMON", "On Error : ${t.javaClass.name}==${t.message}")
        when (t) {
            is HttpException -> callback.invoke(ResponseMsg(Constant.FAILED_HTTP, Constant.SERVER_EXCEPTION + t.code()))
            is ConnectException -> callback.invoke(ResponseMsg(Constant.NO_CONNECTION, Constant.CONNECT_EXCEPTION))
            else -> callback.invoke(ResponseMsg(Constant.FAILED_EXC, Constant.SERVER_EXCEPTION + t.message))
        }
    }

    override fun onNext(t: String) {
        this.data = t
    }


    /**
     * Describes the runtime type ResponseMsg<X> so Gson can fill the generic payload, which a
     * plain class token cannot express because of type erasure.
     */
    private class GenericType<X>(var wrapped: Class<X>): ParameterizedType {
        override fun getActualTypeArguments(): Array<Type> {
            return arrayOf(wrapped)
        }

        override fun getRawType(): Type {
            return ResponseMsg::class.java
        }

        override fun getOwnerType(): Type? {
            return null
        }

    }

}
