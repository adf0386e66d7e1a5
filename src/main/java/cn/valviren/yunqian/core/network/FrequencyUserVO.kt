/*
 * One recommended user; userId, nickname and matchScore are neither nullable nor defaulted, so
 * each reply must include them.
 */
package cn.valviren.yunqian.core.network

data class FrequencyUserVO(
    val userId: Long,
    val nickname: String,
    val age: Int?,
    val city: String?,
    val bio: String?,
    val gender: Int?,
    val worldview: Map<String, Int>?,
    val matchScore: Int,                    // 缘分值
    val matchTags: List<String>?
)
