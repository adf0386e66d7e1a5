/*
 * Shows two tappable rows, for the privacy policy and the user service agreement, and opens the
 * chosen document in an AgreementViewerDialog on top of the page. A single nullable pair in
 * viewing records which document is open. Each row's lambda fills it with a (title, asset path)
 * pair, and the dialog's onDismiss clears it again. PrivacyRow only draws a title and a chevron
 * and forwards taps.
 */
package cn.valviren.yunqian.feature.mine

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.valviren.yunqian.core.ui.BackTopBar
import cn.valviren.yunqian.core.ui.AgreementViewerDialog

/**
 * 「隐私与安全」页面：查看隐私政策与用户服务总协议。
 *
 * **入参**：
 * - [onBack] 导航回上一页
 */
@Composable
fun PrivacyScreen(onBack: () -> Unit) {
    // The agreement being viewed, as (title, asset path), with the same titles and paths as
    // AgreementConsentGate; null = no dialog.
    var viewing by remember { mutableStateOf<Pair<String, String>?>(null) }

    Scaffold(
        topBar = { BackTopBar("隐私与安全", onBack) },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                    // Title first, path second: the destructuring below reads the pair in this
                    // order.
                    PrivacyRow("隐私政策") { viewing = "隐私政策" to "agreement/privacy.html" }
                    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
                    PrivacyRow("用户服务总协议") { viewing = "用户服务总协议" to "agreement/user-agreement.html" }
                }
            }
        }
    }

    // Destructured in the same title-then-path order the rows use, and composed after the Scaffold
    // so the dialog draws over the page.
    viewing?.let { (title, assetPath) ->
        AgreementViewerDialog(title = title, assetPath = assetPath, onDismiss = { viewing = null })
    }
}

/** 可点击的协议行：标题 + ">"。 */
@Composable
private fun PrivacyRow(title: String, onClick: () -> Unit) {
    // clickable precedes padding, so the 14 dp vertical margins are part of the tap target.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) takes up the free width and pushes the ">" to the right edge.
        Text(
            title,
            Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Medium,
        )
        Text(">", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
    }
}
