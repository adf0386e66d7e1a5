/*
 * Maps a call route's back-stack arguments onto CallScreen, and pops the back stack when the call
 * is hung up.
 */
package cn.valviren.yunqian

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.valviren.yunqian.feature.im.CallScreen

@Composable
internal fun AnimatedContentScope.CallRouteContent(entry: NavBackStackEntry, navController: NavHostController) {
    // Missing arguments give an empty nickname and user id 0; any mode but "video", or none, means
    // a non-video call.
    CallScreen(
        nickname = entry.arguments?.getString("name") ?: "",
        userId = entry.arguments?.getLong("targetUserId") ?: 0L,
        isVideo = entry.arguments?.getString("mode") == "video",
        onHangUp = { navController.popBackStack() }
    )
}
