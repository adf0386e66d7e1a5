/*
 * Wraps a nullable list of SquareUserVO entries with a nullable dailyLimit, so either may be
 * absent.
 */
package cn.valviren.yunqian.core.network

data class SquareListVO(
    val users: List<SquareUserVO>?,
    val dailyLimit: Int?
)
