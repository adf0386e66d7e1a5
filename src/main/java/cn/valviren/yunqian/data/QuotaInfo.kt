package cn.valviren.yunqian.data

/** 额度概览：今日次数、每日上限、剩余次数与是否触顶。 */
data class QuotaInfo(
    val todayCount: Int,
    val dailyLimit: Int,
    val remaining: Int,
    val limitHit: Boolean,
)
