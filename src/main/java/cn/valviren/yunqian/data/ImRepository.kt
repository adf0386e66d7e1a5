/*
 * Holds the chat state that the UI observes: the conversation list, the open chat's messages, the
 * chat title and the total unread count. All four are Compose state that only this object can
 * write. Each load call replaces its whole list and falls back to an empty list on a failed
 * response or any exception, so a failed reload never leaves old data showing. The create, send
 * and upload calls return the converted item or URL, or null on any failure. The private
 * converters fill missing server fields with defaults.
 */
package cn.valviren.yunqian.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import cn.valviren.yunqian.core.network.ConversationVO
import cn.valviren.yunqian.core.network.CreateConversationRequest
import cn.valviren.yunqian.core.network.MessageVO
import cn.valviren.yunqian.core.network.MsgType
import cn.valviren.yunqian.core.network.NetworkManager
import cn.valviren.yunqian.core.network.SendMessageRequest
import okhttp3.MultipartBody

object ImRepository {
    var conversations by mutableStateOf<List<ConversationItem>>(emptyList())
        private set
    var messages by mutableStateOf<List<MessageItem>>(emptyList())
        private set
    var currentChatTitle by mutableStateOf("")
        private set
    var totalUnread by mutableStateOf(0)
        private set

    suspend fun loadConversations() {
        try {
            val resp = NetworkManager.api.conversationList()
            conversations = if (resp.isSuccess) resp.data?.map { it.toItem() } ?: emptyList() else emptyList()
            // Recomputed from the list just assigned, so it becomes 0 whenever that list is empty.
            // For example, unread counts of 2, 0 and 3 give 5.
            totalUnread = conversations.sumOf { it.unreadCount }
        } catch (_: Exception) {
            conversations = emptyList()
            totalUnread = 0
        }
    }

    suspend fun createConversation(toUserId: Long): ConversationItem? {
        return try {
            val resp = NetworkManager.api.createConversation(CreateConversationRequest(toUserId))
            if (resp.isSuccess && resp.data != null) {
                val vo = resp.data
                // The title changes only when creation succeeds with data; on failure the previous
                // title stays.
                currentChatTitle = vo.nickname
                vo.toItem()
            } else null
        } catch (_: Exception) { null }
    }

    suspend fun loadMessages(conversationId: Long) {
        try {
            val resp = NetworkManager.api.messageList(conversationId)
            messages = if (resp.isSuccess) resp.data?.map { it.toItem() } ?: emptyList() else emptyList()
        } catch (_: Exception) { messages = emptyList() }
    }

    suspend fun sendMessage(conversationId: Long, content: String, msgType: Int = MsgType.TEXT): MessageItem? {
        return try {
            val resp = NetworkManager.api.sendMessage(SendMessageRequest(conversationId, content, msgType))
            // The sent message is not added to messages, which only this object can change, so the
            // chat shows it only after loadMessages runs again.
            if (resp.isSuccess && resp.data != null) resp.data.toItem() else null
        } catch (_: Exception) { null }
    }

    suspend fun uploadImage(part: MultipartBody.Part): String? {
        return try {
            val resp = NetworkManager.api.uploadImage(part)
            if (resp.isSuccess) resp.data?.imageUrl else null
        } catch (_: Exception) { null }
    }

    suspend fun uploadVoice(part: MultipartBody.Part): String? {
        return try {
            val resp = NetworkManager.api.uploadVoice(part)
            // The upload response carries the file URL in imageUrl for voice uploads too
            if (resp.isSuccess) resp.data?.imageUrl else null
        } catch (_: Exception) { null }
    }

    fun updateChatTitle(nickname: String) {
        currentChatTitle = nickname
    }

    /**
     * A null lastMessage or lastTime becomes an empty string, and a null unreadCount becomes 0, so
     * the unread sum never meets a null.
     */
    private fun ConversationVO.toItem() = ConversationItem(conversationId, userId, nickname, lastMessage ?: "", lastTime ?: "", unreadCount ?: 0)
    /**
     * A missing msgType is read as MsgType.TEXT.
     */
    private fun MessageVO.toItem() = MessageItem(id, conversationId, fromUserId, content, msgType ?: MsgType.TEXT)
}
