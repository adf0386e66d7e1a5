/*
 * Holds one user entry; avatar, age and city may be null.
 */
package cn.valviren.yunqian.core.network

data class BlacklistVO(
    val userId: Long,
    val nickname: String,
    val avatarUrl: String?,
    val age: Int?,
    val city: String?
)
