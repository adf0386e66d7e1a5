/*
 * Reads the title and assetPath query arguments from the back-stack entry and shows them in the
 * agreement viewer, whose back action pops the stack.
 */
package cn.valviren.yunqian

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.valviren.yunqian.feature.mine.AgreementViewerScreen

@Composable
internal fun AnimatedContentScope.AgreementViewerDestination(
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // An absent argument or bundle becomes an empty string, never null.
    val title = entry.arguments?.getString("title") ?: ""
    val assetPath = entry.arguments?.getString("assetPath") ?: ""
    AgreementViewerScreen(
        title = title,
        assetPath = assetPath,
        onBack = { navController.popBackStack() },
    )
}
