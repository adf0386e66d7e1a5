/*
 * Builds the "关于应用" screen as one scrolling LazyColumn inside a Scaffold with a back top bar: a
 * header card, three text cards, the agreement list and a footer. Four remembered MutableState
 * holders go, as objects rather than values, to the header card, which lets that card change them.
 * The two dialogs composed after the Scaffold read the same holders. This shared state is how the
 * header card's update check reaches the dialogs. FeatureItem is a small centered icon-over-label
 * cell.
 */
package cn.valviren.yunqian.feature.mine

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChildCare
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.valviren.yunqian.BuildConfig
import cn.valviren.yunqian.core.data.AppUpdateManager
import cn.valviren.yunqian.core.ui.AppUpdateDialog
import cn.valviren.yunqian.core.ui.BackTopBar

// ══════════════════════════════════════════════════════════
// 协议列表
// ══════════════════════════════════════════════════════════

private val agreementList = listOf(
    AgreementItem("用户协议", Icons.Default.Description, "agreement/user-agreement.html"),
    AgreementItem("隐私政策", Icons.Default.Security, "agreement/privacy.html"),
    AgreementItem("社区公约", Icons.Default.Gavel, "agreement/community.html"),
    AgreementItem("青少年模式", Icons.Default.ChildCare, "agreement/youth-mode.html")
)

// ══════════════════════════════════════════════════════════
// AboutScreen 主页面
// ══════════════════════════════════════════════════════════

/**
 * 「关于应用」页面。
 *
 * **入参**：
 * - [onBack] 导航回上一页
 * - [onNavigateToAgreement] 打开协议页面
 */
@Composable
fun AboutScreen(
    onBack: () -> Unit,
    onNavigateToAgreement: (url: String, title: String) -> Unit = { _, _ -> },
) {
    // The context is read during composition. Its package name goes to the footer, and only its
    // applicationContext goes to the header card, so the card does not hold on to the screen's own
    // context.
    val context = LocalContext.current
    val packageName = context.packageName

    // 更新检查状态
    val scope = rememberCoroutineScope()
    // remember keeps these holders across recompositions, and they start out as "not checking,
    // nothing found, no dialog shown". Because the holder objects themselves are passed on, a
    // write by the header card recomposes this function and shows or hides the dialogs below.
    val isCheckingUpdate = remember { mutableStateOf(false) }
    val showNoUpdateDialog = remember { mutableStateOf(false) }
    // While this is null, AppUpdateDialog is not composed at all. Once it is set, the dialog stays
    // composed and only showUpdateDialog decides whether it is visible.
    val updateInfo = remember { mutableStateOf<AppUpdateManager.UpdateInfo?>(null) }
    val showUpdateDialog = remember { mutableStateOf(false) }

    // The dialogs are composed after the Scaffold, outside the LazyColumn, so they float above the
    // list and do not scroll with it.
    Scaffold(
        topBar = { BackTopBar("关于应用", onBack) },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // ── App 头部信息 ────────────────────────
            item {
                // The version pair comes from BuildConfig here, in the footer and in the no-update
                // dialog text, so the three always match.
                AboutScreenCardItem(
                    versionName = BuildConfig.VERSION_NAME,
                    versionCode = BuildConfig.VERSION_CODE,
                    scope = scope,
                    context = context.applicationContext,
                    isChecking = isCheckingUpdate,
                    updateInfo = updateInfo,
                    showUpdateDialog = showUpdateDialog,
                    showNoUpdateDialog = showNoUpdateDialog,
                )(this)
            }

            // ── 关于 云谦 ─────────────────────────
            item { AboutTextCard(title = "关于 云谦", content = AboutScreenContent.appDescription) }

            // ── 版权信息 ──────────────────────────
            item { AboutTextCard(title = "版权信息", content = AboutScreenContent.copyrightText) }

            // ── 客户端特点 ────────────────────────
            item { AboutTextCard(title = "客户端特点", content = AboutScreenContent.featuresText) }

            // ── 用户协议 ──────────────────────────
            item {
                // The heading and the agreement rows share one item, so they scroll as a single
                // unit and cannot be split apart by lazy item recycling.
                AboutSectionTitle("用户协议")
                // Each of the four entries pairs a title and an icon with a relative
                // "agreement/….html" path. The navigation callback is forwarded as given, and its
                // default ignores both arguments, so taps lead nowhere unless the caller supplies
                // one.
                ProjectAgreementListItems(
                    agreements = agreementList,
                    onNavigateToAgreement = onNavigateToAgreement,
                )
            }

            // ── 底部信息 ────────────────────────
            item {
                AboutFooterItem(
                    packageName = packageName,
                    versionName = BuildConfig.VERSION_NAME,
                    versionCode = BuildConfig.VERSION_CODE,
                )
            }

            // 底部垫片
            item { Spacer(Modifier.height(24.dp)) }
        }
    }

    // "检查更新"后已是最新版本时弹出提示对话框
    if (showNoUpdateDialog.value) {
        // Both the outside-tap dismiss and the confirm button clear the same flag. Clearing it
        // drops this whole block on the next recomposition.
        AlertDialog(
            onDismissRequest = { showNoUpdateDialog.value = false },
            confirmButton = {
                TextButton(onClick = { showNoUpdateDialog.value = false }) {
                    AboutDialogButtonText("好的")
                }
            },
            title = { PrimaryDialogTitle(title = "版本更新") },
            text = {
                Text(
                    text = "已是最新版本${BuildConfig.VERSION_NAME}\n" +
                        "内侧团-${BuildConfig.VERSION_CODE} 号",
                    textAlign = TextAlign.Center,
                    color = MaterialTheme.colorScheme.primary,
                )
            },
        )
    }

    // 更新弹窗
    updateInfo.value?.let { info ->
        AppUpdateDialog(
            updateInfo = info,
            visible = showUpdateDialog.value,
            onDismiss = { showUpdateDialog.value = false },
        )
    }
}

// ── 子组件 ──────────────────────────────────────────────

/** 支持的功能项 */
@Composable
private fun FeatureItem(label: String, icon: ImageVector) {
    // The icon and its label are stacked vertically and centered horizontally on each other.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The label doubles as the content description, so screen readers announce the same text
        // that is shown under the icon.
        Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        // A fixed 4dp gap separates the 22dp icon from the 12sp label.
        Spacer(Modifier.height(4.dp))
        Text(text = label, fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
}
