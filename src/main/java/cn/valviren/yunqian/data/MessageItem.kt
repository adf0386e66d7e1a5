package cn.valviren.yunqian.data

import cn.valviren.yunqian.core.network.MsgType

/**
 * MsgType.TEXT is also used by sendMessage and for a missing server type.
 */
data class MessageItem(
    val id: Long,
    val conversationId: Long,
    val fromUserId: Long,
    val content: String,
    val msgType: Int = MsgType.TEXT
)
