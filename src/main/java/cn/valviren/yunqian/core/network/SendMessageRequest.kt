package cn.valviren.yunqian.core.network

/**
 * msgType defaults to MsgType.TEXT when callers pass only conversation and content.
 */
data class SendMessageRequest(
    val conversationId: Long,
    val content: String,
    val msgType: Int = MsgType.TEXT
)
