/*
 * Holds a user's profile. Only userId and nickname are non-null, so every other field, including
 * completeness and isComplete, must be null-checked before use.
 */
package cn.valviren.yunqian.core.network

data class ProfileVO(
    val userId: Long,
    val nickname: String,
    val avatarUrl: String?,
    val gender: Int?,
    val age: Int?,
    val city: String?,
    val bio: String?,
    val lifeDesc: String?,
    val interestTags: String?,
    val loveDesc: String?,
    val selfIntro: String?,
    val completeness: Int?,
    val isComplete: Boolean?
)
