package cn.valviren.yunqian.core.network

// 可视频通话额度返回体
data class FrequencyQuotaVO(
    val todayCount: Int?,    // 今日已视频通话次数
    val dailyLimit: Int?,    // 每日视频通话上限
    val remaining: Int?,     // 剩余次数
    val limitHit: Boolean?   // 是否达上限
)
