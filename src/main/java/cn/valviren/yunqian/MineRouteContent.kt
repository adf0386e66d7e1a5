/*
 * Wires the Mine screen's actions to navigation: conversations and blacklist open only when the
 * login guard passes, while profile editing, sub-pages and login navigate directly.
 */
package cn.valviren.yunqian

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import cn.valviren.yunqian.core.ui.LoginGuardState
import cn.valviren.yunqian.data.WorldviewRepository
import cn.valviren.yunqian.feature.mine.MineScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun AnimatedContentScope.MineRouteContent(
        scope: CoroutineScope,
        navController: NavHostController,
        loginGuard: LoginGuardState,
        session: MutableState<SessionState>
) {
    MineScreen(
        onLogout = {
            scope.launch {
                // Logout runs first, then the login entry and every entry above it are popped if
                // login is on the stack, and only then is the session set to READY.
                WorldviewRepository.logout()
                navController.popBackStack("login", inclusive = true)
                session.value = SessionState.READY
            }
        },
        onOpenConversations = {
            if (loginGuard.guard("登录后才能查看会话消息")) {
                navController.navigate("conversations")
            }
        },
        onOpenBlacklist = {
            if (loginGuard.guard("登录后才能查看黑名单")) {
                navController.navigate("blacklist")
            }
        },
        onProfileClick = { navController.navigate("profile_edit") },
        onOpenSubPage = { route -> navController.navigate(route) },
        onNavigateToLogin = { navController.navigate("login") }
    )
}
