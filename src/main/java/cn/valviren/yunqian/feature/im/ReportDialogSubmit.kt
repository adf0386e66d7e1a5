/*
 * Sends a report about a user, blacklists them too when that option is set and the report
 * succeeded, then clears the submitting flag and shows a result toast, closing the dialog only on
 * success.
 */
package cn.valviren.yunqian.feature.im

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import cn.valviren.yunqian.core.network.BlacklistRequest
import cn.valviren.yunqian.core.network.NetworkManager
import cn.valviren.yunqian.core.network.ReportRequest

internal suspend fun submitReport(
    targetUserId: Long,
    context: Context,
    onDismiss: () -> Unit,
    selectedType: MutableState<Int>,
    alsoBlock: MutableState<Boolean>,
    submitting: MutableState<Boolean>
) {
    val resp = try {
        NetworkManager.api.submitReport(
            ReportRequest(targetUserId = targetUserId, reportType = selectedType.value)
        )
    } catch (e: Exception) {
        // Any thrown exception becomes null, so network errors reach the failure toast below.
        null
    }
    if (resp != null && resp.isSuccess && alsoBlock.value) {
        // 同时拉黑
        try {
            NetworkManager.api.addBlacklist(
                BlacklistRequest(targetUserId = targetUserId)
            )
        } catch (_: Exception) { /* 拉黑失败不影响举报成功 */ }
    }
    // This is reset before either toast, so the flag clears on both success and failure.
    submitting.value = false
    if (resp != null && resp.isSuccess) {
        Toast.makeText(context, "举报已提交，我们会尽快处理", Toast.LENGTH_SHORT).show()
        onDismiss()
    } else {
        Toast.makeText(context, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show()
    }
}
