/*
 * Renders the 主页 tab from WorldviewRepository.me. Without a signed-in user it shows only a login
 * banner and a hint. With a user it loads the profile once and shows avatar, nickname and the
 * completeness percent from ProfileRepository. It passes the worldview section to
 * ProfileScreenContent and offers the two edit buttons. The worldview button is enabled or
 * disabled by WorldviewMatcher's cooldown check on me.lastChangeTime, and its label shows the
 * remaining time taken from the same timestamp.
 */
package cn.valviren.yunqian.feature.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.valviren.yunqian.core.ui.GuestModeBanner
import cn.valviren.yunqian.core.ui.TabHeader
import cn.valviren.yunqian.core.ui.UserAvatar
import cn.valviren.yunqian.data.ProfileRepository
import cn.valviren.yunqian.data.WorldviewRepository
import cn.valviren.yunqian.domain.worldview.WorldviewMatcher

/**
 * 主页 Tab：页面。
 *
 * 游客（me == null）只看到登录提示；登录后显示头像、昵称、资料完整度与「我的三观」，
 * 可编辑资料或修改三观（冷却期内不可改）。
 *
 * **入参**：
 * - [onEditWorldview] 修改三观
 * - [onEditProfile] 编辑资料
 * - [onNavigateLogin] 打开登录页
 */
@Composable
fun ProfileScreen(
    onEditWorldview: () -> Unit,
    onEditProfile: () -> Unit,
    onNavigateLogin: () -> Unit,
) {
    // Both branches below depend on this one read. Inside the else branch, me is smart-cast to
    // non-null because it is a local val.
    val me = WorldviewRepository.me

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
    ) {
        TabHeader("主页")

        if (me == null) {
            GuestModeBanner("游客预览中 · 点击登录查看个人主页", onNavigateLogin)
            Text(
                "登录后可查看和编辑个人资料与三观",
                Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            // The effect sits in the signed-in branch, so guests never trigger a profile load. It
            // runs once each time this branch enters composition.
            LaunchedEffect(Unit) { ProfileRepository.load() }

            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                UserAvatar(me)
                Spacer(Modifier.width(12.dp))
                Column {
                    Text(me.nickname, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    // The completeness value is put into the text as it is, followed by %.
                    Text(
                        "资料完整度 ${ProfileRepository.completeness}%",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            // The flag only says whether me.worldview has any entries. The user object itself is
            // passed along as well.
            ProfileScreenContent(hasWorldview = me.worldview.isNotEmpty(), me = me)

            Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                Button(onClick = onEditProfile, modifier = Modifier.fillMaxWidth()) {
                    Text("编辑资料")
                }
                Spacer(Modifier.height(8.dp))
                // Computed during composition, so the enabled state and the countdown text change
                // only when this screen recomposes. Nothing here counts the remaining time down.
                val inCooldown = WorldviewMatcher.isInCooldown(me.lastChangeTime)
                Button(
                    onClick = onEditWorldview,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !inCooldown,
                ) {
                    // While the cooldown lasts, the remaining milliseconds are formatted by
                    // formatCooldown and put inside 修改三观（…后可改）. Otherwise the label is plain 修改三观.
                    Text(
                        if (inCooldown) {
                            "修改三观（${WorldviewMatcher.formatCooldown(WorldviewMatcher.cooldownRemainMs(me.lastChangeTime))}后可改）"
                        } else {
                            "修改三观"
                        }
                    )
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}
