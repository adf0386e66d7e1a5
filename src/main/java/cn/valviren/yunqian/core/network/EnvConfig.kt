package cn.valviren.yunqian.core.network

/**
 * 后端地址配置。
 */
object EnvConfig {
    val baseUrl: String = "http://127.0.0.1:8081".removeSuffix("/") + "/api/v1/"
    /**
     * Same server with no trailing slash, for building absolute addresses.
     */
    val apiHost: String = "http://127.0.0.1:8081".removeSuffix("/")
}
