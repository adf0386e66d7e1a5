/*
 * Lists conversations from ImRepository and hands a tapped one to the caller. On entering
 * composition the screen asks the repository to reload, then renders whatever
 * ImRepository.conversations holds. When the list is empty it shows a centred placeholder;
 * otherwise it shows a lazy column of ConversationRow items, each followed by a divider. A row tap
 * passes the conversation id, nickname and user id to onOpenChat in that order, and navigation
 * itself is left to the caller.
 */
package cn.valviren.yunqian.feature.im

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Badge
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import cn.valviren.yunqian.core.ui.BackTopBar
import cn.valviren.yunqian.data.ConversationItem
import cn.valviren.yunqian.data.ImRepository

/**
 * 「我的消息」会话列表。
 *
 * **入参**：
 * - [onBack] 导航回上一页
 * - [onOpenChat] 打开某个会话：会话 id、对方昵称、对方用户 id
 */
@Composable
fun ConversationListScreen(
    onBack: () -> Unit,
    onOpenChat: (conversationId: Long, name: String, targetUserId: Long) -> Unit,
) {
    // Reloaded each time the screen enters composition, so returning from a chat refreshes the
    // last message and unread counts.
    LaunchedEffect(Unit) { ImRepository.loadConversations() }

    // Read straight from the repository during composition, and the screen keeps no copy, so it
    // shows whatever the repository holds at the latest recomposition, before or after the reload
    // above finishes.
    val conversations = ImRepository.conversations

    Scaffold(
        topBar = { BackTopBar("我的消息", onBack) },
    ) { innerPadding ->
        if (conversations.isEmpty()) {
            // A failed load also leaves the list empty, so it shows the same text.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "暂无会话",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        } else {
            // Both branches apply innerPadding, so content starts below BackTopBar instead of
            // under it.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
            ) {
                // Every item gets a row plus a divider, so n conversations draw n dividers,
                // including one under the last row.
                items(conversations) { item ->
                    ConversationRow(
                        item = item,
                        onClick = { onOpenChat(item.conversationId, item.nickname, item.userId) },
                    )
                    HorizontalDivider()
                }
            }
        }
    }
}

// ── 子组件 ──────────────────────────────────────────────

/** 会话行：昵称 + 最后一条消息（单行），右侧时间与未读角标。 */
@Composable
private fun ConversationRow(
    item: ConversationItem,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the ripple and the tap area also cover the 16 dp and 12
    // dp margins, not just the text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 lets the text column take the free width, which pins the time and badge to the
        // right edge.
        Column(Modifier.weight(1f)) {
            Text(
                item.nickname,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyLarge,
            )
            Spacer(Modifier.height(4.dp))
            // The preview is capped at one line with an ellipsis, so a long message cannot make
            // its row taller.
            Text(
                item.lastMessage,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Keeps at least 8 dp between the weighted text column and the time column when the
        // preview is truncated.
        Spacer(Modifier.width(8.dp))
        Column(
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                item.lastTime,
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.labelSmall,
            )
            // The badge is shown only for unread messages; a count of 0 shows nothing.
            if (item.unreadCount > 0) {
                // The count is printed as it is, with no upper limit: 120 unread messages shows
                // "120" in the badge.
                Badge { Text("${item.unreadCount}") }
            }
        }
    }
}
