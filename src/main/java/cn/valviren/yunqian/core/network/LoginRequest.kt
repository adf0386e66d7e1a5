package cn.valviren.yunqian.core.network

/**
 * Body for the phone + password sign-in.
 */
data class LoginRequest(val phone: String, val password: String)
