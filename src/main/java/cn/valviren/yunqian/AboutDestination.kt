/*
 * Hooks the about screen into navigation. Back pops the stack, and opening an agreement goes to
 * the agreement_viewer route with the title and asset path as query arguments.
 */
package cn.valviren.yunqian

import android.net.Uri

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import cn.valviren.yunqian.feature.mine.AboutScreen

@Composable
internal fun AnimatedContentScope.AboutDestination(
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // Uri.encode keeps characters such as & or ? in a title or path from breaking the query
    // string.
    AboutScreen(
        onBack = { navController.popBackStack() },
        onNavigateToAgreement = { assetPath, title ->
            navController.navigate(
                "agreement_viewer?title=${Uri.encode(title)}&assetPath=${Uri.encode(assetPath)}",
            )
        },
    )
}
