/*
 * Supplies the About page's fixed text and its reusable card, section title, agreement list and
 * footer composables, plus a suspend helper that runs an update check. The composables hold no
 * state: they draw what they are given and report taps through callbacks. checkAppUpdate calls
 * AppUpdateManager.checkForUpdate and turns the result into writes on MutableState objects the
 * caller owns. The page's dialogs and progress flag then follow from those writes.
 */
package cn.valviren.yunqian.feature.mine

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.valviren.yunqian.core.data.AppUpdateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ══════════════════════════════════════════════════════════
// 关于页数据
// ══════════════════════════════════════════════════════════

/** 协议列表项：标题、图标与协议路径（如 "agreement/privacy.html"）。 */
data class AgreementItem(
    val title: String,
    val icon: ImageVector,
    val assetPath: String,
)

/** 关于页的固定文案。 */
object AboutScreenContent {
    /**
     * The pieces are joined with + and contain no line break, so the description renders as one
     * continuous paragraph.
     */
    val appDescription: String =
        "云牵是一款以三观匹配为核心的交友应用。" +
            "你只需完成一份涵盖恋爱婚姻期待、亲密相处模式、消费金钱观念、生活节奏习惯、社交边界观念与未来定居规划六个维度的问卷，" +
            "云牵便会按各维度权重计算你与他人的三观匹配度，帮你找到真正同频的人。"

    /**
     * The \n splits the notice into two lines in whatever Text displays it.
     */
    val copyrightText: String =
        "© 2026 云牵 版权所有，保留所有权利。\n" +
            "未经许可，任何单位或个人不得复制、修改或传播本应用的内容与设计。"

    /**
     * Each feature ends in \n except the last, so the text has one line per feature and no
     * trailing blank line.
     */
    val featuresText: String =
        "· 六维三观问卷，按权重计算匹配分，满分 100 分\n" +
            "· 匹配分达到 60 分即可解锁对方资料与聊天\n" +
            "· 广场浏览与同频推荐，发现三观相近的人\n" +
            "· 支持文字、图片与语音聊天\n" +
            "· 提供举报与黑名单，守护交流环境\n" +
            "· 三观资料修改后 24 小时内不可再次修改，保持匹配稳定"
}

// ══════════════════════════════════════════════════════════
// 关于页组件
// ══════════════════════════════════════════════════════════

/** 文本卡片：标题 + 正文。 */
@Composable
fun AboutTextCard(title: String, content: String) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text(
                title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                content,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                lineHeight = 22.sp,
            )
        }
    }
}

/** 分组标题。 */
@Composable
fun AboutSectionTitle(text: String) {
    Text(
        text,
        Modifier.padding(start = 4.dp, top = 4.dp, bottom = 8.dp),
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.primary,
    )
}

/**
 * 协议列表卡片：每项一行（图标 + 标题 + ">"），点击时回调 (assetPath, title)。
 */
@Composable
fun ProjectAgreementListItems(
    agreements: List<AgreementItem>,
    onNavigateToAgreement: (String, String) -> Unit,
) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
            // A divider is drawn before every item except the first, so n agreements give n−1
            // dividers and none at the card's edges. An empty list leaves an empty padded card.
            agreements.forEachIndexed { index, item ->
                if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable { onNavigateToAgreement(item.assetPath, item.title) }
                        .padding(vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The title next to it already names the row, so the icon is decorative.
                    Icon(
                        imageVector = item.icon,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                    Spacer(Modifier.width(12.dp))
                    Text(
                        item.title,
                        Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Medium,
                    )
                    Text(">", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                }
            }
        }
    }
}

/** 页脚：包名与版本号，居中小字。 */
@Composable
fun AboutFooterItem(packageName: String, versionName: String, versionCode: Int) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            packageName,
            fontSize = 12.sp,
            color = MaterialTheme.colorScheme.outline,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(2.dp))
        // With versionName "1.2.0" and versionCode 12 this line reads 版本 1.2.0 (12).
        Text(
            "版本 $versionName ($versionCode)",
            fontSize = 12.sp,
            color = MaterialTheme.colorScheme.outline,
            textAlign = TextAlign.Center,
        )
    }
}

/** 对话框按钮文字。 */
@Composable
fun AboutDialogButtonText(text: String) {
    Text(text, fontWeight = FontWeight.Medium)
}

/** 对话框标题：主色加粗。 */
@Composable
fun PrimaryDialogTitle(title: String) {
    Text(
        title,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.primary,
    )
}

// ══════════════════════════════════════════════════════════
// 检查更新
// ══════════════════════════════════════════════════════════

/**
 * 检查更新并把结果写入调用方持有的状态：
 * - 检查失败（null）→ Toast 提示
 * - 有新版本 → 写入 [updateInfo] 并打开更新弹窗
 * - 已是最新 → 打开"已是最新版本"弹窗
 * 无论结果如何，最后都把 [isChecking] 置回 false。
 */
suspend fun checkAppUpdate(
    context: Context,
    isChecking: MutableState<Boolean>,
    updateInfo: MutableState<AppUpdateManager.UpdateInfo?>,
    showUpdateDialog: MutableState<Boolean>,
    showNoUpdateDialog: MutableState<Boolean>,
) {
    // The finally block resets isChecking whether the check returns, throws or is cancelled. An
    // exception still reaches the caller after the reset.
    try {
        val info = AppUpdateManager.checkForUpdate(context)
        when {
            // Only the toast is moved to the main dispatcher; the state writes in the other
            // branches run on whichever dispatcher called this function.
            info == null -> withContext(Dispatchers.Main) {
                Toast.makeText(context, "检查更新失败，请稍后重试", Toast.LENGTH_SHORT).show()
            }
            // A non-null result either carries an update or means the installed version is
            // current, and hasUpdate decides which of the two dialogs opens.
            info.hasUpdate -> {
                // updateInfo is written only here, so a null result or a no-update result leaves
                // any earlier value in place.
                updateInfo.value = info
                showUpdateDialog.value = true
            }
            else -> showNoUpdateDialog.value = true
        }
    } finally {
        isChecking.value = false
    }
}
