/*
 * Collects a report against one user, made up of a reason chosen from reportTypes and whether to
 * also block them, then hands it to submitReport. Three remembered states hold the chosen index,
 * the block flag and an in-flight flag. The chosen index defaults to 0, the first reason. The
 * radio rows and the checkbox row write the first two states. The confirm button sets the third
 * before launching submitReport in the dialog's coroutine scope, passing it onDismiss along with
 * all three states.
 */
package cn.valviren.yunqian.feature.im

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.launch

/** 举报类型：下标即 ReportRequest.reportType。 */
private val reportTypes = listOf("骚扰辱骂", "色情低俗", "诈骗引流", "虚假资料", "其他")

/**
 * 举报弹窗：选择举报类型，可同时拉黑对方。
 *
 * **入参**：
 * - [targetUserId] 被举报的用户 id
 * - [onDismiss] 关闭弹窗；提交成功后也会调用
 */
@Composable
fun ReportDialog(targetUserId: Long, onDismiss: () -> Unit) {
    // The context is only passed on to submitReport.
    val context = LocalContext.current
    // The scope is tied to this dialog, so when the caller drops the dialog from composition the
    // scope is cancelled along with any submitReport still running.
    val scope = rememberCoroutineScope()
    // Plain MutableState holders, since submitReport reads and resets them itself.
    val selectedType = remember { mutableStateOf(0) }
    val alsoBlock = remember { mutableStateOf(false) }
    val submitting = remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("举报") },
        text = {
            Column {
                // The stored value is the list index of the tapped row, so it always stays within
                // 0..4 for the five entries.
                reportTypes.forEachIndexed { index, label ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .selectable(
                                selected = selectedType.value == index,
                                onClick = { selectedType.value = index },
                                role = Role.RadioButton,
                            )
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick is null: the whole row is the click target.
                        RadioButton(selected = selectedType.value == index, onClick = null)
                        Text(label, modifier = Modifier.padding(start = 8.dp))
                    }
                }
                // toggleable on the whole row flips alsoBlock; the Checkbox below only mirrors the
                // value and handles no taps itself.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .toggleable(
                            value = alsoBlock.value,
                            onValueChange = { alsoBlock.value = it },
                            role = Role.Checkbox,
                        )
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(checked = alsoBlock.value, onCheckedChange = null)
                    Text("同时拉黑", modifier = Modifier.padding(start = 8.dp))
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    submitting.value = true
                    scope.launch {
                        // submitting was set to true before this launch, so the button turns
                        // disabled on the next recomposition even if this coroutine has not
                        // started yet.
                        submitReport(targetUserId, context, onDismiss, selectedType, alsoBlock, submitting)
                    }
                },
                // Disabled until submitReport resets submitting, so one tap sends one report.
                enabled = !submitting.value,
            ) { Text("提交") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
    )
}
