/*
 * Renders the "我的" tab in one of two layouts, picked by a single read of WorldviewRepository.me.
 * When it is null, a scrollable guest layout shows a login card and a feature list: the message
 * and blacklist rows send the user to login, while settings, privacy, feedback and about open
 * sub-pages by string key. Otherwise a LazyColumn shows the nickname, profile editing, orders, the
 * feature list and stats. The screen keeps no state of its own and hands taps to caller-supplied
 * callbacks, which default to no-ops. MineRow draws every feature row in both layouts.
 */
package cn.valviren.yunqian.feature.mine

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.valviren.yunqian.core.ui.GuestModeBanner
import cn.valviren.yunqian.core.ui.SampleCard
import cn.valviren.yunqian.core.ui.SampleLabel
import cn.valviren.yunqian.core.ui.TabHeader
import cn.valviren.yunqian.data.WorldviewRepository

// ─────────────────────────────────────────────────────────────
// 工具组件
// ─────────────────────────────────────────────────────────────

/** 功能行：图标 + 标题 + 副标题；需登录的行在右侧提示“登录后可用”。 */
@Composable
private fun MineRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    requiresLogin: Boolean = false,
) {
    // clickable comes before padding, so the touch target and ripple also cover the 8dp vertical
    // padding, not just the content.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title doubles as the content description, so accessibility services read the row's
        // title for the icon.
        Icon(icon, contentDescription = title, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets the text column take all leftover width, which pushes the trailing hint
        // to the right edge whatever the title length.
        Column(Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // requiresLogin changes only this trailing label and its color, not the click. The caller
        // must still pass the login callback as onClick, as the guest rows do.
        Text(
            if (requiresLogin) "登录后可用" else ">",
            color = if (requiresLogin) MaterialTheme.colorScheme.outline else MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
        )
    }
}

/**
 * Each lambda is a navigation hook. onOpenSubPage receives one of the keys "settings", "privacy",
 * "feedback" or "about". onStatsClick, onProfileClick, onOrdersClick, onOpenConversations,
 * onOpenBlacklist and onLogout are wired only into the logged-in layout. onNavigateToLogin is used
 * only in guest mode.
 */
@Composable
/** 我的 Tab：页面。
 */
fun MineScreen(
    onStatsClick: () -> Unit = {}, onProfileClick: () -> Unit = {}, onOrdersClick: () -> Unit = {}, onOpenSubPage: (String) -> Unit = {},
    onNavigateToLogin: () -> Unit = {},
    onOpenConversations: () -> Unit = {}, onOpenBlacklist: () -> Unit = {}, onLogout: () -> Unit = {},
    ) {
    val ctx = LocalContext.current
    // The whole screen branches on this one value. Null selects the guest layout, which ends in an
    // early return.
    val me = WorldviewRepository.me
    
    if (me == null) { // 游客模式 — 占位模块 + 全功能真彩样例
        // The guest layout is a plain Column, so it needs verticalScroll to stay reachable on
        // short screens. The logged-in layout gets scrolling from LazyColumn instead.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            TabHeader("我的")
            GuestModeBanner("游客预览中 · 点击功能或下方头像登录解锁", onNavigateToLogin)
            // The whole card is a login entry point. The avatar icon has a null content
            // description because the "点击登录" text beside it already labels the card.
            Card(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clickable { onNavigateToLogin() },
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            ) {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier.size(48.dp).background(MaterialTheme.colorScheme.surfaceVariant, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Filled.Person, contentDescription = null, tint = MaterialTheme.colorScheme.outline)
                    }
                    Spacer(Modifier.width(12.dp))
                    Text("点击登录", style = MaterialTheme.typography.titleMedium)
                }
            }
            SampleLabel("全部功能")
            // Only the message and blacklist rows are gated behind login here. The other four rows
            // open the same sub-page keys as the logged-in list.
            SampleCard { // 游客占位组件 — 消息与黑名单需登录后解锁
                MineRow(Icons.Filled.Email, "我的消息", "与同频用户即时沟通", onNavigateToLogin, requiresLogin = true)
                HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
                MineRow(Icons.Filled.Close, "黑名单管理", "拉黑不受欢迎的人", onNavigateToLogin, requiresLogin = true)
                HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
                MineRow(Icons.Filled.Settings, "设置", "主题切换、消息通知、版本信息", { onOpenSubPage("settings") })
                HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
                MineRow(Icons.Filled.Lock, "隐私与安全", "账号与隐私设置", { onOpenSubPage("privacy") })
                HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
                MineRow(Icons.Filled.Warning, "举报与反馈", "举报中心", { onOpenSubPage("feedback") })
                HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
                MineRow(Icons.Filled.Info, "关于与协议", "版本信息、APP升级、备案号", { onOpenSubPage("about") })
            }
        }
        // Returning here keeps the logged-in layout from also being emitted. Because me is a local
        // val, it is smart-cast to non-null after this point, so me.nickname needs no null check.
        return
    }
    
    
    // 其余个人功能占位模块
    val items = listOf(
        MineItem("我的消息", Icons.Filled.Email, "与同频用户即时沟通"),
        MineItem("设置", Icons.Filled.Settings, "设置页开发中"),
        MineItem("隐私与安全", Icons.Filled.Lock, "隐私设置开发中"),
        MineItem("黑名单", Icons.Filled.Close, "黑名单管理开发中"),
        MineItem("举报与反馈", Icons.Filled.Warning, "举报中心开发中"),
        MineItem("关于与协议", Icons.Filled.Info, "协议页开发中"),
        MineItem("退出登录", Icons.Filled.ExitToApp, "退出当前账号"),
    )
    
    // Each section is its own lazy item, so sections are composed only as they scroll into view.
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            TabHeader("我的")
        }

        // 顶部个人信息模块 — 内联到主 LazyColumn 各 item 块
        // 昵称
        item {
            Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
                Text(me.nickname, Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
            }
        }
        
        // 基础信息编辑
        item {
            Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clickable { onProfileClick() }) {
                Text("编辑资料", Modifier.padding(16.dp), style = MaterialTheme.typography.bodyMedium)
            }
        }
        
        // 订单与功能列表；未接入的功能以提示代替
        item {
            // The orders row comes first. Each entry then draws a divider before itself, so seven
            // entries give seven dividers, one of them between orders and "我的消息".
            Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
                Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Text(
                        "我的订单",
                        Modifier.fillMaxWidth().clickable { onOrdersClick() }.padding(vertical = 8.dp),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Worked example: "设置" maps to "settings", and the click falls through the
                    // three title checks to onOpenSubPage("settings"). For "黑名单" the key is null
                    // and the second title branch calls onOpenBlacklist.
                    items.forEach { entry ->
                        HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
                        // Routing is keyed on the display title. Renaming an entry without
                        // updating this map or the click below silently turns it into a toast row.
                        // "我的消息", "黑名单" and "退出登录" go through their own callbacks.
                        val subPage = when (entry.title) {
                            "设置" -> "settings"
                            "隐私与安全" -> "privacy"
                            "举报与反馈" -> "feedback"
                            "关于与协议" -> "about"
                            else -> null
                        }
                        // placeholderTip serves as both the row subtitle and the text of the
                        // fallback toast.
                        MineRow(entry.icon, entry.title, entry.placeholderTip, {
                            // The title checks run before the sub-page check. A title given both a
                            // callback here and a key in the map above would therefore take the
                            // callback.
                            when {
                                entry.title == "我的消息" -> onOpenConversations()
                                entry.title == "黑名单" -> onOpenBlacklist()
                                entry.title == "退出登录" -> onLogout()
                                subPage != null -> onOpenSubPage(subPage)
                                // Used only for entries with neither a callback nor a sub-page
                                // key; none today.
                                else -> Toast.makeText(ctx, entry.placeholderTip, Toast.LENGTH_SHORT).show()
                            }
                        })
                    }
                }
            }
        }
        
        // 个人统计，点击进详情
        item {
            // Tapping anywhere on the card calls onStatsClick. The label is static and shows no
            // figures itself.
            Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clickable { onStatsClick() }) {
                Text("个人统计", Modifier.padding(16.dp), style = MaterialTheme.typography.bodyMedium)
            }
        }

        item {
            // Trailing space keeps the last card from sitting flush against the bottom edge of the
            // list.
            Spacer(Modifier.height(24.dp))
        }
    }
}
