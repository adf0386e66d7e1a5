package cn.valviren.yunqian.feature.frequency

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import cn.valviren.yunqian.core.ui.GuestModeBanner
import cn.valviren.yunqian.core.ui.TabHeader
import cn.valviren.yunqian.core.ui.UserAvatar
import cn.valviren.yunqian.core.ui.UserInfoColumn
import cn.valviren.yunqian.data.SampleUsers
import cn.valviren.yunqian.data.WorldviewRepository
import cn.valviren.yunqian.domain.model.User

/**
 * 同频 Tab：页面。
 *
 * 游客（me == null）看到示例同频用户及其标签；登录后拉取同频推荐与今日配额。
 * 「聊天」按钮对游客同样可点，登录拦截由路由层处理。
 *
 * **入参**：
 * - [onChat] 与指定用户发起聊天（参数为对方 userId）
 * - [onNavigateLogin] 打开登录页
 */
@Composable
fun FrequencyScreen(onChat: (Long) -> Unit, onNavigateLogin: () -> Unit) {
    val me = WorldviewRepository.me

    if (me != null) {
        LaunchedEffect(Unit) { WorldviewRepository.loadFrequency() }
    }

    val users: List<User> = if (me == null) SampleUsers.frequencySamples else WorldviewRepository.frequencyUsers
    val tags: Map<Long, List<String>> = if (me == null) SampleUsers.frequencySampleTags else WorldviewRepository.frequencyTags

    LazyColumn(Modifier.fillMaxSize()) {
        item {
            TabHeader("同频")
        }

        if (me == null) {
            item { GuestModeBanner("游客预览中 · 以下为示例同频用户，点击登录开始匹配", onNavigateLogin) }
        } else {
            item {
                val quota = WorldviewRepository.frequencyQuotaInfo
                Column(Modifier.padding(horizontal = 20.dp, vertical = 4.dp)) {
                    Text(
                        "今日已发起 ${quota.todayCount} / ${quota.dailyLimit}，剩余 ${quota.remaining}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    if (quota.limitHit) {
                        Text(
                            "今日次数已用完",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                }
            }
            if (users.isEmpty()) {
                item {
                    Text(
                        "暂无同频用户",
                        Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                        color = MaterialTheme.colorScheme.outline,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }

        items(users) { user ->
            FrequencyUserCard(
                user = user,
                tags = tags[user.id].orEmpty(),
                onChat = { onChat(user.id) },
            )
        }

        item { Spacer(Modifier.height(24.dp)) }
    }
}

// ── 子组件 ──────────────────────────────────────────────

/** 同频用户卡片：头像、昵称、年龄、城市、签名、匹配标签与聊天按钮。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FrequencyUserCard(
    user: User,
    tags: List<String>,
    onChat: () -> Unit,
) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                UserAvatar(user)
                Spacer(Modifier.width(12.dp))
                UserInfoColumn(user)
            }
            if (tags.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    tags.forEach { tag ->
                        Text(
                            tag,
                            modifier = Modifier
                                .clip(MaterialTheme.shapes.small)
                                .background(MaterialTheme.colorScheme.secondaryContainer)
                                .padding(horizontal = 8.dp, vertical = 2.dp),
                            color = MaterialTheme.colorScheme.onSecondaryContainer,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            Button(onClick = onChat, modifier = Modifier.align(Alignment.End)) {
                Text("聊天")
            }
        }
    }
}
