/*
 * Gets a chat route's arguments and the signed-in user's id from WorldviewRepository, then shows
 * the chat screen. Starting a call goes to the call route with the encoded name, the target id and
 * a voice or video mode.
 */
package cn.valviren.yunqian

import android.net.Uri

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.valviren.yunqian.data.WorldviewRepository
import cn.valviren.yunqian.feature.im.ChatScreen

@Composable
internal fun AnimatedContentScope.ChatDestination(
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // A missing numeric argument falls back to 0L. So does meId when WorldviewRepository.me is
    // null, so the screen always gets non-null values.
    val targetUserId = entry.arguments?.getLong("targetUserId") ?: 0L
    val name = entry.arguments?.getString("name") ?: ""
    val conversationId = entry.arguments?.getLong("conversationId") ?: 0L
    val meId = WorldviewRepository.me?.id ?: 0L
    ChatScreen(
        conversationId = conversationId,
        name = name,
        meId = meId,
        targetUserId = targetUserId,
        onBack = { navController.popBackStack() },
        onOpenCall = { isVideo ->
            navController.navigate("call?name=${Uri.encode(name)}&targetUserId=$targetUserId&mode=${if (isVideo) "video" else "voice"}")
        },
    )
}
