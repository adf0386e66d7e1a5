package cn.valviren.yunqian.core.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * JWT Bearer Token 注入拦截器。
 *
 * 请求经过时自动将 [accessToken] 作为 `Authorization: Bearer <token>` 头附加到 HTTP 头。
 */
class AuthInterceptor : Interceptor {

    /** 当前 accessToken */
    @Volatile
    var accessToken: String? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        // Read the volatile field once so the null check and the header use the same token.
        val token = accessToken
        val request = if (token != null) {
            // header() replaces any existing Authorization header instead of adding a second one.
            chain.request().newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
        } else {
            // Without a token the request goes out unchanged.
            chain.request()
        }
        return chain.proceed(request)
    }
}
