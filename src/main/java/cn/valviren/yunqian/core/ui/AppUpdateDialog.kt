/*
 * Shows an update prompt for one UpdateInfo and runs the in-app download and install through
 * AppUpdateManager. Whether the package matching updateInfo.md5 is already on disk decides the
 * title, the hint line, the button label and whether the confirm button installs at once or
 * downloads first. Two remembered state values hold the download status: the launched coroutine
 * writes them and the progress bar and button read them. Critical updates have no way to dismiss
 * the dialog, while other levels can be put off or ignored, and each of those paths calls
 * onDismiss first.
 */
package cn.valviren.yunqian.core.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import cn.valviren.yunqian.core.data.AppUpdateManager
import kotlinx.coroutines.launch

/**
 * 应用内更新弹窗。
 * - CRITICAL: 强制更新，不可忽略
 */
@Composable
fun AppUpdateDialog(
    updateInfo: AppUpdateManager.UpdateInfo,
    visible: Boolean,
    onDismiss: () -> Unit
) {
    // Returning early skips the remember calls below, so a hidden dialog loses its download state
    // and its coroutine scope, and reopening it starts again at zero progress.
    if (!visible) return

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isCritical = updateInfo.level == AppUpdateManager.UpdateLevel.CRITICAL
    // This is checked again on every recomposition and is not remembered, so the ready wording can
    // appear once a finished download is on disk.
    val isApkReady = AppUpdateManager.isApkDownloaded(context, updateInfo.md5)
    var isDownloading by remember { mutableStateOf(false) }
    // Holds a whole percentage, and the bar divides it by 100f, so 45 fills 0.45 of the width.
    var downloadProgress by remember { mutableIntStateOf(0) }

    AlertDialog(
        onDismissRequest = {
            if (!isCritical) {
                onDismiss()
                // Closing from outside is handled the same way as the "稍后再说" button, as a
                // postponed reminder.
                AppUpdateManager.markMajorReminded(context)
            }
        },
        title = {
            Text(
                when (updateInfo.level) {
                    AppUpdateManager.UpdateLevel.CRITICAL -> {
                        // For example, a CRITICAL update whose package is already downloaded gets
                        // the "安全更新已就绪" title.
                        if (isApkReady) "安全更新已就绪" else "安全更新"
                    }
                    AppUpdateManager.UpdateLevel.MAJOR -> {
                        if (isApkReady) "新版本已下载" else "发现新版本"
                    }
                    AppUpdateManager.UpdateLevel.MINOR -> "有新版本可用"
                }
            )
        },
        text = {
            Column {
                Text("当前版本: ${AppUpdateManager.getLocalVersionName(context)}")
                Text("最新版本: ${updateInfo.versionName}")
                if (updateInfo.updateDesc.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    Text(updateInfo.updateDesc, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                if (isApkReady) {
                    Spacer(Modifier.height(8.dp))
                    Text("更新包已下载完成，点击安装即可", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
                }
                // The bar and percentage text appear only while a download started from this
                // dialog is running.
                if (isDownloading) {
                    Spacer(Modifier.height(12.dp))
                    LinearProgressIndicator(
                        progress = { downloadProgress / 100f },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "下载中 ${downloadProgress}%",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    if (AppUpdateManager.shouldUseInAppUpdate()) {
                        // When shouldUseInAppUpdate returns false, nothing in this click handler
                        // runs.
                        if (isApkReady) {
                            // APK 已下载，直接安装
                            AppUpdateManager.installApk(context)
                        } else {
                            // 下载后自动安装
                            isDownloading = true
                            // This scope is cancelled when the dialog leaves composition, so
                            // hiding it during a download cancels this coroutine and the install
                            // step that follows it.
                            scope.launch {
                                // The progress lambda writes downloadProgress, which recomposes
                                // the bar. The versionCode and md5 go along with the URL, and only
                                // result.success is read here.
                                val result = AppUpdateManager.downloadApkWithProgress(
                                    context, updateInfo.downloadUrl, updateInfo.md5, updateInfo.versionCode
                                ) { progress -> downloadProgress = progress }
                                // This is cleared before the result is checked, so the button is
                                // enabled again on failure. A failed download closes a non-critical
                                // dialog through onDismiss without marking a reminder or ignoring
                                // the version; a critical one stays open to try again.
                                isDownloading = false
                                if (result.success) {
                                    AppUpdateManager.installApk(context)
                                } else if (!isCritical) {
                                    onDismiss()
                                }
                            }
                        }
                    }
                },
                enabled = !isDownloading,
                shape = RoundedCornerShape(4.dp),
            ) {
                if (isDownloading) {
                    // While downloading, a spinner replaces the label, and the button is disabled
                    // as well, so a second click cannot launch another download.
                    CircularProgressIndicator(modifier = Modifier.height(16.dp), strokeWidth = 2.dp)
                } else {
                    Text(if (isApkReady) "立即安装" else "立即更新")
                }
            }
        },
        dismissButton = {
            if (!isCritical) {
                // This row is built only for non-critical levels, which leaves a critical dialog
                // with just the confirm button.
                Row {
                    // 稍后再说
                    TextButton(onClick = {
                        onDismiss()
                        AppUpdateManager.markMajorReminded(context)
                    }) {
                        // This postpones the prompt through markMajorReminded and does not skip
                        // the version.
                        Text("稍后再说")
                    }
                    // 忽略此版本
                    TextButton(onClick = {
                        onDismiss()
                        AppUpdateManager.ignoreVersion(context, updateInfo.versionCode)
                    }) {
                        // This calls ignoreVersion with this update's versionCode, not its
                        // versionName.
                        Text("忽略此版本")
                    }
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background
    )
}
