package cn.valviren.yunqian

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.valviren.yunqian.feature.blacklist.BlacklistScreen

/** 黑名单页导航内容 */
internal fun BlacklistDestination(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    BlacklistScreen({ navController.popBackStack() })
}
