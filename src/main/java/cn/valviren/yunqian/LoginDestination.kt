package cn.valviren.yunqian

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.valviren.yunqian.feature.auth.LoginScreen

/** 登录页导航内容，两个回调都返回上一页 */
internal fun LoginDestination(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val onLoginSuccess: () -> Unit = { navController.popBackStack() }
    val onBackToLogin: () -> Unit = { navController.popBackStack() }
    LoginScreen(onLoginSuccess, onBackToLogin)
}
