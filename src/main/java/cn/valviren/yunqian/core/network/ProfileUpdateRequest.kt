/*
 * Bundles four nullable profile text fields; interestTags is a single string, not a list.
 */
package cn.valviren.yunqian.core.network

data class ProfileUpdateRequest(
    val lifeDesc: String?,
    val interestTags: String?,
    val loveDesc: String?,
    val selfIntro: String?
)
