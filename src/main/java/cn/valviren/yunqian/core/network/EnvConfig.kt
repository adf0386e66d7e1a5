/*
 * Builds both backend addresses from one build-time base URL, minus one trailing slash.
 */
package cn.valviren.yunqian.core.network

import cn.valviren.yunqian.BuildConfig

/**
 * 后端地址配置。
 */
object EnvConfig {
    val baseUrl: String = BuildConfig.API_BASE_URL.removeSuffix("/") + "/api/v1/"
    val apiHost: String = BuildConfig.API_BASE_URL.removeSuffix("/")
}
