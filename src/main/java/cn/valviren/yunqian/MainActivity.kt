/*
 * Hosts the app's single activity and its Compose root, which shows screens through a chain of
 * gates: a spinner until the session and theme have loaded and the agreement flag has been read,
 * then the consent screen, then the worldview questionnaire, and only then the tabbed navigation
 * graph. Each gate ends composition early with `return`, so the effects and UI below it are first
 * composed only after every earlier gate has passed. The `session` and `editingWorldview` state
 * holders are created here and passed down to the Mine and Profile routes, which can change them
 * and send the root back through the gates. `CompactNavBar` draws the bottom bar, which appears
 * only on the four main-tab routes.
 */
package cn.valviren.yunqian

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import cn.valviren.yunqian.core.data.AppUpdateManager
import cn.valviren.yunqian.core.network.NetworkManager
import cn.valviren.yunqian.core.ui.AgreementConsentGate
import cn.valviren.yunqian.core.ui.AppUpdateDialog
import cn.valviren.yunqian.core.ui.rememberLoginGuard
import cn.valviren.yunqian.data.ImRepository
import cn.valviren.yunqian.data.ThemeRepository
import cn.valviren.yunqian.data.WorldviewRepository
import cn.valviren.yunqian.feature.worldview.WorldviewQuestionnaire
import cn.valviren.yunqian.ui.theme.YunQianTheme
import kotlinx.coroutines.launch

/**
 * Entry activity; all UI comes from `YunQianRoot` wrapped in the app theme.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { YunQianTheme { YunQianRoot() } }
    }
}

// ─── UI 组件 ──────────────────────────────────────────────────────────────────
@Composable
fun YunQianRoot() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val navController = rememberNavController()
    // Starts as LOADING and becomes READY only after session init and theme load both finish. It
    // is also handed to `MineRouteContent`, so that route can change it.
    val session = remember { mutableStateOf(SessionState.LOADING) }
    val editingWorldview = remember { mutableStateOf(false) }
    // The guard reads `isLoggedIn` when it is created here. When the guard triggers, it routes to
    // the "login" destination declared in the NavHost below.
    val loginGuard = rememberLoginGuard(isLoggedIn = WorldviewRepository.isLoggedIn) {
        navController.navigate("login")
    }
    // Runs once per root composition. The two calls run in order, so the theme is loaded only
    // after the session has been initialised.
    LaunchedEffect(Unit) {
        WorldviewRepository.initSession()
        ThemeRepository.load()
        session.value = SessionState.READY
    }

    // 协议授权门控：未同意前阻塞所有内容
    var agreementConsented by remember { mutableStateOf<Boolean?>(null) }
    // Null means the stored consent flag has not been read yet, which is why the gate below treats
    // null the same as a session that is still loading.
    LaunchedEffect(Unit) {
        agreementConsented = NetworkManager.tokenStore.isAgreementConsented()
    }

    // The spinner stays up until both independent effects have finished, whichever one completes
    // last.
    if (session.value == SessionState.LOADING || agreementConsented == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }

    if (agreementConsented == false) {
        AgreementConsentGate {
            // The flag becomes true only after the save call returns, so the gate remains shown
            // until consent has been persisted.
            scope.launch {
                NetworkManager.tokenStore.saveAgreementConsented() // 持久化同意状态，下次启动不再询问
                agreementConsented = true
            }
        }
        return
    }

    // App 升级弹窗状态
    var appUpdateInfo by remember { mutableStateOf<AppUpdateManager.UpdateInfo?>(null) }
    // `appUpdateInfo` is kept even when the dialog is not shown, so the dialog is composed with
    // `visible` false rather than being left out.
    var showAppUpdateDialog by remember { mutableStateOf(false) }

    // 注册下载完成事件回调
    LaunchedEffect(Unit) {
        // Registered once, when the consent gate is first passed. Only DOWNLOAD_COMPLETE events
        // carrying update info are handled; every other event type is ignored.
        AppUpdateManager.setDownloadEventCallback { event ->
            when (event.type) {
                AppUpdateManager.DownloadEventType.DOWNLOAD_COMPLETE -> {
                    event.updateInfo?.let { info ->
                        appUpdateInfo = info
                        // The dialog opens only when the update manager decides this update should
                        // be shown for this context. A completed download alone does not open it.
                        if (AppUpdateManager.shouldShowUpdateDialog(context, info)) {
                            showAppUpdateDialog = true
                        }
                    }
                }
                else -> {}
            }
        }
    }

    // 问卷：编辑模式显示原值并可重新提交；首次登录（无世界观）强制填写
    val needsWorldview = WorldviewRepository.isLoggedIn && WorldviewRepository.myWorldview.isEmpty()
    // The questionnaire replaces all navigation UI in two cases: when the user chose to edit from
    // Profile, and when a logged-in user has an empty worldview.
    if (editingWorldview.value || needsWorldview) {
        WorldviewQuestionnaire(existing = WorldviewRepository.myWorldview) { wv ->
            scope.launch {
                // A null result clears the edit flag and returns to the app. Any non-null result
                // leaves the questionnaire on screen.
                if (WorldviewRepository.submitWorldview(wv) == null) editingWorldview.value = false
            }
        }
        return
    }

    val backStack by navController.currentBackStackEntryAsState()
    val currentRoute = backStack?.destination?.route
    // The bar is shown only when the current route exactly matches a tab route. Before the NavHost
    // has a back stack entry, `currentRoute` is null, so no bar is shown.
    val isMainTab = MainTab.entries.any { it.route == currentRoute }
    // 登录后加载会话列表
    LaunchedEffect(Unit) {
        // Runs the first time this point is composed. Conversations load only if the user is
        // already logged in at that moment.
        if (WorldviewRepository.isLoggedIn) ImRepository.loadConversations()
    }
    // Main-tab screens are padded by the Scaffold insets because they have the bar. Every other
    // route fills the whole screen since it has no bar.
    Scaffold(
        bottomBar = {
            if (isMainTab) {
                CompactNavBar(
                    destinations = MainTab.entries,
                    currentRoute = currentRoute,
                    profileUnread = ImRepository.totalUnread,
                    onDestinationClick = { tab ->
                        navController.navigate(tab.route) {
                            // Pops back to the start tab while saving its state, reuses an
                            // existing top entry, and restores any saved state. Switching tabs
                            // therefore keeps one stack per tab instead of piling up copies.
                            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                            launchSingleTop = true
                            restoreState = true
                        }
                    }
                )
            }
        }
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = MainTab.SQUARE.route,
            modifier = if (isMainTab) Modifier.padding(innerPadding) else Modifier.fillMaxSize()
        ) {
            composable(MainTab.SQUARE.route) {
                SquareDestination(navController, it)
            }
            composable(MainTab.FREQUENCY.route) {
                FrequencyRouteContent(loginGuard = loginGuard, scope = scope, navController = navController, context = context)
            }
            composable(MainTab.PROFILE.route) {
                ProfileRouteContent(loginGuard = loginGuard, navController = navController, editingWorldview = editingWorldview)
            }
            composable("profile_edit") { ProfileEditRouteContent(navController) }
            composable(MainTab.MINE.route) {
                MineRouteContent(scope = scope, navController = navController, loginGuard = loginGuard, session = session)
            }
            // These four routes take their content from a value built by the named function, not
            // from an inline lambda.
            composable("login", content = LoginDestination(navController))
            composable("blacklist", content = BlacklistDestination(navController))
            composable("settings", content = SettingsDestination(navController))
            composable("privacy", content = PrivacyDestination(navController))
            composable("feedback") { FeedbackDestination(navController, it) }
            composable("about") { AboutDestination(navController, it) }
            composable(
                "agreement_viewer?title={title}&assetPath={assetPath}",
                arguments = listOf(
                    navArgument("title") { type = NavType.StringType; defaultValue = "" },
                    navArgument("assetPath") { type = NavType.StringType; defaultValue = "" }
                )
            ) { AgreementViewerDestination(navController, it) }
            composable("conversations") { ConversationListDestination(navController, it) }
            // `conversationId` has no default, so every navigation to this route must include it.
            // The name defaults to empty and the target user defaults to 0.
            composable(
                "chat/{conversationId}?name={name}&targetUserId={targetUserId}",
                arguments = listOf(
                    navArgument("conversationId") { type = NavType.LongType },
                    navArgument("name") { type = NavType.StringType; defaultValue = "" },
                    navArgument("targetUserId") { type = NavType.LongType; defaultValue = 0L }
                )
            ) { ChatDestination(navController, it) }
            // With only `name` given, this opens with target user 0 and mode "voice".
            composable(
                "call?name={name}&targetUserId={targetUserId}&mode={mode}",
                arguments = listOf(
                    navArgument("name") { type = NavType.StringType; defaultValue = "" },
                    navArgument("targetUserId") { type = NavType.LongType; defaultValue = 0L },
                    navArgument("mode") { type = NavType.StringType; defaultValue = "voice" }
                )
            ) { CallRouteContent(it, navController) }
        }
    }

    // 全局登录引导弹窗
    loginGuard.Dialog()

    // App 升级弹窗
    appUpdateInfo?.let { info ->
        AppUpdateDialog(
            updateInfo = info,
            visible = showAppUpdateDialog,
            onDismiss = { showAppUpdateDialog = false }
        )
    }
}

/**
 * Bottom bar of equal-width tabs. It highlights the tab whose route equals `currentRoute` and
 * reports clicks upward without navigating itself.
 */
@Composable
private fun CompactNavBar(
    destinations: List<MainTab>,
    currentRoute: String?,
    profileUnread: Int = 0,
    onDestinationClick: (MainTab) -> Unit
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding(),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 3.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each tab gets weight 1f, so four tabs on a 390dp-wide screen each take about 97dp.
            destinations.forEach { tab ->
                val selected = currentRoute == tab.route
                val tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                // The unread count is drawn only on the MINE tab, even though the parameter is
                // named for profile. All other tabs get 0, which hides the badge.
                val badge = if (tab == MainTab.MINE) profileUnread else 0
                // The whole column is one selectable tab, and its descendants are merged into one
                // accessibility node, so the icon and label are announced together.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .selectable(
                            selected = selected,
                            role = Role.Tab,
                            onClick = { onDestinationClick(tab) }
                        )
                        .semantics(mergeDescendants = true) { },
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // The 22dp box holds an 18dp icon in its centre, which leaves a corner for the
                    // badge at TopEnd.
                    Box(Modifier.size(22.dp), contentAlignment = Alignment.TopStart) {
                        Icon(tab.icon, contentDescription = null, modifier = Modifier.size(18.dp).align(Alignment.Center), tint = tint)
                        // Counts above 99 are capped in the text. For example, 150 shows "99+", 42
                        // shows "42", and 0 shows nothing.
                        if (badge > 0) {
                            Text(
                                text = if (badge > 99) "99+" else badge.toString(),
                                modifier = Modifier.align(Alignment.TopEnd),
                                color = Color(0xFFFF1744),
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(2.dp))
                    // The label uses the same tint as the icon, so selection changes the colour of
                    // both.
                    Text(tab.label, color = tint, fontSize = 10.sp, lineHeight = 12.sp)
                }
            }
        }
    }
}

@Preview(showBackground = true, widthDp = 390, heightDp = 844)
@Composable
fun YunQianAppPreview() {
    YunQianTheme {
    }
}
