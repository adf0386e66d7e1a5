package cn.valviren.yunqian

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import cn.valviren.yunqian.core.ui.LoginGuardState
import cn.valviren.yunqian.feature.profile.ProfileScreen

/**
 * Editing the worldview only sets the shared flag, with no login guard. Profile editing navigates
 * only when guard(...) returns true, that is, for a signed-in user.
 */
@Composable
internal fun AnimatedContentScope.ProfileRouteContent(
        loginGuard: LoginGuardState,
        navController: NavHostController,
        editingWorldview: MutableState<Boolean>
) {
    ProfileScreen(
        onEditWorldview = { editingWorldview.value = true },
        onEditProfile = {
            if (loginGuard.guard("登录后才能编辑个人资料")) {
                navController.navigate("profile_edit")
            }
        },
        onNavigateLogin = { navController.navigate("login") }
    )
}
