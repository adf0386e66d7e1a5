package cn.valviren.yunqian

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.navigation.NavHostController

import cn.valviren.yunqian.data.ImRepository

/**
 * Suspends while ImRepository creates a conversation with the user, so it must be called from a
 * coroutine.
 */
internal suspend fun startConversation(userId: Long, navController: NavHostController, context: Context) {
    val item = ImRepository.createConversation(userId)
    // A non-null item gives the chat route its conversation id, encoded nickname and user id. A
    // null result shows a short toast and does not navigate.
    if (item != null) {
        navController.navigate(
            "chat/${item.conversationId}?name=${Uri.encode(item.nickname)}&targetUserId=${item.userId}",
        )
    } else {
        Toast.makeText(context, "暂无法发起聊天：三观匹配度不足或已达今日打招呼上限", Toast.LENGTH_SHORT).show()
    }
}
