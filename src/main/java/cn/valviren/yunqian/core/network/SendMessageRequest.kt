package cn.valviren.yunqian.core.network

/**
 * msgType defaults to 0 when callers pass only conversation and content.
 */
data class SendMessageRequest(
    val conversationId: Long,
    val content: String,
    val msgType: Int = 0
)
