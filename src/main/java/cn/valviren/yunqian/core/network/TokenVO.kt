/*
 * Holds the user id and token pair returned by every login-style call.
 */
package cn.valviren.yunqian.core.network

data class TokenVO(val userId: Long, val accessToken: String, val refreshToken: String)
