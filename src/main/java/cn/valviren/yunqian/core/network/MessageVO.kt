package cn.valviren.yunqian.core.network

/**
 * msgType is nullable, so callers need a fallback when the server omits it.
 */
data class MessageVO(
    val id: Long,
    val conversationId: Long,
    val fromUserId: Long,
    val toUserId: Long,
    val content: String,
    val msgType: Int?,          // 见 [MsgType]：0 文本 / 1 图片 / 2 语音 / 4 语音通话 / 5 视频通话
    val createdAt: String?
)
