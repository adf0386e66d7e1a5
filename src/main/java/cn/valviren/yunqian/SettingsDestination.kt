package cn.valviren.yunqian

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.valviren.yunqian.feature.mine.SettingsScreen

/** 设置页导航内容 */
internal fun SettingsDestination(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SettingsScreen({ navController.popBackStack() })
}
