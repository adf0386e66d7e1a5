/*
 * Shows the feedback screen, whose back action pops the navigation stack. The back-stack entry is
 * not read.
 */
package cn.valviren.yunqian

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.valviren.yunqian.feature.mine.FeedbackScreen

@Composable
internal fun AnimatedContentScope.FeedbackDestination(
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    FeedbackScreen(
        onBack = { navController.popBackStack() },
    )
}
