package cn.valviren.yunqian

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.valviren.yunqian.feature.mine.PrivacyScreen

/** 隐私设置页导航内容 */
internal fun PrivacyDestination(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    PrivacyScreen({ navController.popBackStack() })
}
