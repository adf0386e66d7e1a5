package cn.valviren.yunqian.feature.blacklist

import android.widget.Toast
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.valviren.yunqian.core.ui.BackTopBar
import cn.valviren.yunqian.data.BlacklistRepository
import kotlinx.coroutines.launch

/**
 * 「黑名单」页面：列出已拉黑用户，可逐个移除。
 *
 * **入参**：
 * - [onBack] 导航回上一页
 */
@Composable
fun BlacklistScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) { BlacklistRepository.load() }

    val blacklist = BlacklistRepository.blacklist

    Scaffold(
        topBar = { BackTopBar("黑名单", onBack) },
    ) { innerPadding ->
        if (blacklist.isEmpty()) {
            Text(
                "暂无拉黑用户",
                Modifier.padding(innerPadding).padding(20.dp),
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(horizontal = 16.dp),
            ) {
                items(blacklist) { item ->
                    // "age岁 · city", leaving out whichever part is missing.
                    val info = listOfNotNull(
                        item.age?.let { "${it}岁" },
                        item.city?.takeIf { it.isNotBlank() },
                    ).joinToString(" · ")
                    Row(
                        Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(item.nickname, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
                            if (info.isNotEmpty()) {
                                Text(
                                    info,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                        TextButton(onClick = {
                            scope.launch {
                                val error = BlacklistRepository.remove(item.userId)
                                if (error != null) {
                                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }) {
                            Text("移除")
                        }
                    }
                    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
                }
            }
        }
    }
}
