/*
 * Worldview scores and cooldown state, shared by two endpoints, with every field nullable.
 */
package cn.valviren.yunqian.core.network

data class WorldviewVO(
    val worldview: Map<String, Int>?,
    val lastChangeTime: Long?,
    val inCooldown: Boolean?,
    val cooldownRemainSeconds: Long?,
)
