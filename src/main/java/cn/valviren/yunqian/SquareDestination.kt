/*
 * Shows the square screen and sends its login request to the "login" route. The back-stack entry
 * is not read.
 */
package cn.valviren.yunqian

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.valviren.yunqian.feature.square.SquareScreen

@Composable
internal fun AnimatedContentScope.SquareDestination(
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    SquareScreen(
        onOpenLogin = { navController.navigate("login") },
    )
}
