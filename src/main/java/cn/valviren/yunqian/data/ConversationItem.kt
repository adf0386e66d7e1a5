/*
 * Conversation summary with last message, time and unread count, which defaults to zero.
 */
package cn.valviren.yunqian.data

data class ConversationItem(
    val conversationId: Long,
    val userId: Long,
    val nickname: String,
    val lastMessage: String,
    val lastTime: String,
    val unreadCount: Int = 0,
)
