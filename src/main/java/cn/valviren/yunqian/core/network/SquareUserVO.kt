/*
 * Holds one user's profile; only userId, nickname and matchScore are non-null.
 */
package cn.valviren.yunqian.core.network

data class SquareUserVO(
    val userId: Long, val nickname: String, val age: Int?, val city: String?,
    val bio: String?, val gender: Int?,
    val worldview: Map<String, Int>?, val matchScore: Int
)
