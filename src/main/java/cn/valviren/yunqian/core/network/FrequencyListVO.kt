/*
 * Reply body pairing the day's matched users with video-call quota counters; every field is
 * nullable.
 */
package cn.valviren.yunqian.core.network

data class FrequencyListVO(
    val users: List<FrequencyUserVO>?,     // 当日匹配推荐
    val todayCount: Int?,                  // 今日已视频通话次数
    val dailyLimit: Int?,                  // 每日通话上限
    val remaining: Int?,                   // 剩余次数
    val limitHit: Boolean?                 // 是否达上限
)
