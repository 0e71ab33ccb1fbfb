package com.heytap.common.interceptor

import com.heytap.common.bean.Request
import com.heytap.common.bean.Response
import java.net.UnknownHostException

/**
 * One step of a lookup chain; the chain itself is handed in by the library's caller.
 */
interface Interceptor {

    /**
     * A step either answers on its own or passes on through chain.proceed; a host that cannot be
     * resolved ends in UnknownHostException.
     */
    @Throws(UnknownHostException::class)
    fun intercept(chain: Chain): Response

    interface Chain {
        fun request(): Request

        @Throws(UnknownHostException::class)
        fun proceed(request: Request): Response
    }
}
