/*
 * Scores two answer maps dimension by dimension, lists the dimensions where they agree, and
 * measures a 24-hour edit cooldown from a last-change timestamp. matchScore results are compared
 * against THRESHOLD by isUnlocked, and cooldownRemainMs drives isInCooldown and supplies
 * formatCooldown's input.
 */
package cn.valviren.yunqian.domain.worldview

import kotlin.math.abs

object WorldviewMatcher {

    /** 相似度门槛：加权分 ≥ 60 视为解锁 */
    const val THRESHOLD = 60

    /** 世界观资料冷却：变更后 24h 内不可再改（小时） */
    const val COOLDOWN_HOURS = 24L

    /** 每小时毫秒数 */
    private const val MS_PER_HOUR = 3_600_000L

    /** 计算两套世界观的加权相似度 */
    fun matchScore(a: Map<Dimension, Int>, b: Map<Dimension, Int>): Int {
        var score = 0
        for (dim in Dimension.entries) {
            // A missing answer counts as 0, so two unanswered dimensions match fully.
            val diff = abs((a[dim] ?: 0) - (b[dim] ?: 0))
            // Keeps weight × (1 − penalty), truncated; weight 15 at diff 1 gives 10.5 → 10, and
            // diff 3 or more gives 0.
            score += (dim.weight * (1.0 - when (diff) { 0 -> 0.0; 1 -> 0.3; 2 -> 0.6; else -> 1.0 })).toInt()
        }
        return score
    }

    /**
     * 剩余冷却毫秒数；[lastChangeTime] 为 null 表示未变更过。
     */
    fun cooldownRemainMs(lastChangeTime: Long?): Long {
        if (lastChangeTime == null) return 0L
        val elapsed = System.currentTimeMillis() - lastChangeTime
        // Clamped at 0 once 24 hours have passed.
        return maxOf(COOLDOWN_HOURS * MS_PER_HOUR - elapsed, 0L)
    }

    /** 是否仍处于冷却期 */
    fun isInCooldown(lastChangeTime: Long?): Boolean = cooldownRemainMs(lastChangeTime) > 0

    /** 格式化剩余冷却时间为「时/分」 */
    fun formatCooldown(remainMs: Long): String {
        val h = remainMs / MS_PER_HOUR
        // For example, 5,400,000 ms becomes 1 时 30 分, and leftover seconds are dropped.
        val m = (remainMs % MS_PER_HOUR) / 60_000
        return "${h} 时 ${m} 分"
    }

    /** 同频标签：差异为 0 的维度以短语返回 */
    fun matchTags(a: Map<Dimension, Int>, b: Map<Dimension, Int>): List<String> {
        val tags = mapOf(
            Dimension.LOVE_MARRIAGE to "恋爱期待一致",
            Dimension.COMPANY to "相处模式相近",
            Dimension.CONSUMPTION to "消费观念一致",
            Dimension.LIFE_RHYTHM to "生活节奏相近",
            Dimension.SOCIAL_BOUNDARY to "社交边界契合",
            Dimension.SETTLEMENT to "定居规划一致"
        )
        return Dimension.entries
            .filter { (a[it] ?: 0) == (b[it] ?: 0) }
            .mapNotNull { tags[it] }
    }

    fun isUnlocked(score: Int): Boolean = score >= THRESHOLD
}
