/*
 * Login body; Moshi leaves nickname and avatarUrl out of the JSON when they are null.
 */
package cn.valviren.yunqian.core.network

data class OauthLoginRequest(
    val provider: String,
    val openid: String,
    val nickname: String? = null,
    val avatarUrl: String? = null,
)
