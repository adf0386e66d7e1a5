/*
 * Holds a phone number and an integer type, which defaults to 1 when callers omit it.
 */
package cn.valviren.yunqian.core.network

data class SmsRequest(
    val phone: String,
    val type: Int = 1
)
