/*
 * Shows a bundled agreement in a dismissible dialog with a height-limited web view; the close
 * button and outside taps both call onDismiss.
 */
package cn.valviren.yunqian.core.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** 应用内查看协议的对话框。 */
@Composable
fun AgreementViewerDialog(
    title: String,
    assetPath: String,
    onDismiss: () -> Unit,
) {
    // Only the file name is passed on, e.g. "docs/terms.html" becomes "terms.html".
    val html = assetPath.substringAfterLast('/')
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = { AgreementWebView(html, limitHeight = true) },
        confirmButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
    )
}
