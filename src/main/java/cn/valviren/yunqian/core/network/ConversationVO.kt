/*
 * Summarizes one conversation; last message, unread count and time may be null.
 */
package cn.valviren.yunqian.core.network

data class ConversationVO(
    val conversationId: Long,
    val userId: Long,
    val nickname: String,
    val avatarUrl: String?,
    val lastMessage: String?,
    val unreadCount: Int?,
    val lastTime: String?
)
