/*
 * Lets the user pick someone from their conversation list and report them. On entry it reloads
 * conversations from ImRepository, then shows one row per conversation with a report button.
 * Tapping a button stores that row's user id in reportTargetId. While that id is non-null, a
 * ReportDialog for it is shown, and the dialog's onDismiss clears the id again.
 */
package cn.valviren.yunqian.feature.mine

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.valviren.yunqian.core.ui.BackTopBar
import cn.valviren.yunqian.data.ImRepository
import cn.valviren.yunqian.feature.im.ReportDialog

/**
 * 「举报与反馈」页面（举报中心）：列出聊天对象，每行可发起举报。
 *
 * **入参**：
 * - [onBack] 导航回上一页
 */
@Composable
fun FeedbackScreen(onBack: () -> Unit) {
    // null = 没有打开的举报弹窗；否则为被举报用户的 id。
    var reportTargetId by remember { mutableStateOf<Long?>(null) }

    // Keyed on Unit, so the reload runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { ImRepository.loadConversations() }
    val conversations = ImRepository.conversations

    Scaffold(
        topBar = { BackTopBar("举报与反馈", onBack) },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            Text(
                "如遇骚扰、诈骗、不实资料等违规行为，可在下方选择聊天对象进行举报，我们会尽快核实处理。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // A failed or still-running load also lands in this branch, since only whether the
            // list is empty is checked.
            if (conversations.isEmpty()) {
                Text(
                    "暂无可举报的聊天对象",
                    Modifier.padding(vertical = 24.dp),
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                LazyColumn(Modifier.fillMaxWidth().padding(top = 8.dp)) {
                    // Only the user id is taken from each item for reporting; the conversation id
                    // plays no part.
                    items(conversations) { item ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                item.nickname,
                                Modifier.weight(1f),
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.Medium,
                            )
                            // This only sets the target; the dialog appears on the recomposition
                            // that this state change triggers.
                            TextButton(onClick = { reportTargetId = item.userId }) {
                                Text("举报")
                            }
                        }
                        HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
                    }
                }
            }
        }
    }

    // Placed after the Scaffold, so the dialog is composed over the page. When the id goes back to
    // null the dialog leaves composition, and its remembered choices start fresh the next time it
    // opens.
    reportTargetId?.let { targetId ->
        ReportDialog(
            targetUserId = targetId,
            onDismiss = { reportTargetId = null },
        )
    }
}
