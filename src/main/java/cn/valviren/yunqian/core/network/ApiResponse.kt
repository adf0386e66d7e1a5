package cn.valviren.yunqian.core.network

/**
 * 后端统一响应体。
 *
 * ```json
 * { "code": 0, "message": "...", "data": { ... } }
 * ```
 */
data class ApiResponse<T>(
    val code: Int,
    val message: String,
    val data: T?
) {
    /**
     * Only code 0 counts as success, and data may still be null then.
     */
    val isSuccess: Boolean get() = code == 0
}
