package cn.valviren.yunqian.data

/**
 * Type 0 is also used by sendMessage and for a missing server type.
 */
data class MessageItem(
    val id: Long,
    val conversationId: Long,
    val fromUserId: Long,
    val content: String,
    val msgType: Int = 0
)
