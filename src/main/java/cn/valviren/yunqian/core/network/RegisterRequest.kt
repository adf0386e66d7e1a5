/*
 * Groups phone, password and nickname as three required, non-null strings.
 */
package cn.valviren.yunqian.core.network

data class RegisterRequest(
    val phone: String,
    val password: String,
    val nickname: String
)
