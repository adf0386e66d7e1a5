/*
 * Names a target user id and an integer report type; reason defaults to null when omitted.
 */
package cn.valviren.yunqian.core.network

data class ReportRequest(
    val targetUserId: Long,
    val reportType: Int,
    val reason: String? = null
)
