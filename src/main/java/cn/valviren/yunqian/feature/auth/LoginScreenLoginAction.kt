/*
 * Logs in with the debug account's phone through the repository and maps the outcome onto the
 * screen's shared state.
 */
package cn.valviren.yunqian.feature.auth

import androidx.compose.runtime.MutableState
import cn.valviren.yunqian.data.WorldviewRepository

/**
 * 使用调试账号登录；成功时回调 [onLoginSuccess]，失败时写入错误信息。
 */
internal suspend fun LoginScreenLoginAction(
    acc: DebugAccount,
    onLoginSuccess: () -> Unit,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    val msg = WorldviewRepository.login(acc.phone, "YOUR_DEBUG_PASSWORD")
    loading.value = false
    // A null result counts as success, and any non-null value becomes the error text.
    if (msg == null) onLoginSuccess() else error.value = msg
}
