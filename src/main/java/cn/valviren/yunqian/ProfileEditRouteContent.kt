/*
 * Shows the profile edit screen, whose back action pops the current entry off the navigation back
 * stack.
 */
package cn.valviren.yunqian

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.valviren.yunqian.feature.profile.ProfileEditScreen

@Composable
internal fun AnimatedContentScope.ProfileEditRouteContent(navController: NavHostController) {
    ProfileEditScreen(
        onBack = { navController.popBackStack() }
    )
}
