/*
 * Pairs a phone number with a code, both required non-null strings.
 */
package cn.valviren.yunqian.core.network

data class SmsLoginRequest(
    val phone: String,
    val code: String
)
