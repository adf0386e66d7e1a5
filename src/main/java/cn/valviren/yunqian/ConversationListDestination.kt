/*
 * Shows the conversation list and turns a chosen conversation into a chat route.
 */
package cn.valviren.yunqian

import android.net.Uri

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.valviren.yunqian.feature.im.ConversationListScreen

@Composable
internal fun AnimatedContentScope.ConversationListDestination(
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // The conversationId goes in the path, and name and targetUserId go in the query. For example,
    // conversation 7 with user 42 named "A B" gives chat/7?name=A%20B&targetUserId=42.
    ConversationListScreen(
        onBack = { navController.popBackStack() },
        onOpenChat = { conversationId, name, targetUserId ->
            navController.navigate(
                "chat/$conversationId?name=${Uri.encode(name)}&targetUserId=$targetUserId",
            )
        },
    )
}
