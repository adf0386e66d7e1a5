/*
 * Shows the frequency screen and turns its chat request into a conversation start, but only after
 * the login guard passes; the login action simply navigates to the login route.
 */
package cn.valviren.yunqian

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.valviren.yunqian.core.ui.LoginGuardState
import cn.valviren.yunqian.feature.frequency.FrequencyScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun AnimatedContentScope.FrequencyRouteContent(
        loginGuard: LoginGuardState,
        scope: CoroutineScope,
        navController: NavHostController,
        context: Context
) {
    FrequencyScreen(
        onChat = { targetUserId ->
            if (loginGuard.guard("登录后才能与同频用户发起聊天")) {
                // The conversation is started in a coroutine on the passed scope, so the click
                // callback returns at once.
                scope.launch { startConversation(targetUserId, navController, context) }
            }
        },
        onNavigateLogin = { navController.navigate("login") }
    )
}
