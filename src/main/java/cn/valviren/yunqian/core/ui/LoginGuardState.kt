package cn.valviren.yunqian.core.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * 未登录访客操作门禁管理器。
 *
 * 用于根据用户登录状态，限制游客对需要登录的功能的访问。未登录时会弹出 AlertDialog
 * 提示并跳转，登录后则允许继续操作。
 *
 * @property isLoggedIn 当前用户是否已登录。
 */
class LoginGuardState {
    /**
     * Held in Compose state so composables reading isLoggedIn recompose when it changes. Starts
     * false, so every check shows the dialog until the caller sets it.
     */
    private var isLoggedInState by mutableStateOf(false)

    /**
     * 当前是否已登录。
     *
     * 若为 true，表示用户已登录，可直接执行受保护的操作。
     * 修改此值将影响 [requireLogin] 与 [guard] 的行为。
     */
    var isLoggedIn: Boolean
        get() = isLoggedInState
        set(value) { isLoggedInState = value }

    /**
     * 导航至登录界面的回调。
     *
     * 当用户尝试执行未授权操作并点击“去登录”时触发。
     * 通常传入为跳转页面导航事件。
     */
    var onNavigateToLogin: () -> Unit = {}

    private var showDialogState by mutableStateOf(false)
    /** The dialog's message: guard sets the one it is given, requireLogin this default. */
    private var promptMessageState by mutableStateOf("该功能需要登录后才能使用")

    internal var showDialog: Boolean
        get() = showDialogState
        set(value) { showDialogState = value }

    internal var promptMessage: String
        get() = promptMessageState
        set(value) { promptMessageState = value }

    /**
     * 检查当前用户是否已登录，若未登录则触发登录弹窗。
     *
     * 适用于需要强制登录方可执行的操作。
     * 如果用户未登录，则设置 [showDialog] 为 true，弹出提示对话框，并阻止后续逻辑执行。
     *
     * @return 当前用户是否已登录。
     *         若返回 true，表示可继续执行后续操作；
     *         若返回 false，表示未登录，已展示登录提示。
     */
    fun requireLogin(): Boolean {
        if (isLoggedIn) return true
        promptMessage = "该功能需要登录后才能使用"
        showDialog = true
        return false
    }

    /**
     * 检查当前用户是否已登录，若未登录则触发登录弹窗，并可自定义提示消息。
     *
     * 适用于需要强制登录方可执行的操作。
     * 如果用户未登录，则设置 [showDialog] 为 true，弹出提示对话框，并阻止后续逻辑执行。
     *
     * @param message 自定义提示消息。
     * @return 当前用户是否已登录。若返回 true，表示可继续执行后续操作；若返回 false，表示未登录，已展示登录提示。
     */
    fun guard(message: String = "该功能需要登录后才能使用"): Boolean {
        if (isLoggedIn) return true
        // The message stays after the dialog closes, until the next guard or requireLogin call.
        promptMessage = message
        showDialog = true
        return false
    }

    /**
     * 登录提示弹窗。
     *
     * 当用户未登录尝试执行受保护操作时显示，用于提示登录并提供“取消”和“去登录”选项。
     */
    @Composable
    fun Dialog() {
        // Nothing is shown unless this composable is placed in the composition. requireLogin and
        // guard only flip the flag.
        if (showDialog) {
            AlertDialog(
                onDismissRequest = { showDialog = false },
                confirmButton = {
                    TextButton(onClick = {
                        showDialog = false
                        onNavigateToLogin()
                    }) { Text("去登录") }
                },
                dismissButton = {
                    TextButton(onClick = { showDialog = false }) { Text("取消") }
                },
                icon = { Icon(Icons.Default.Lock, contentDescription = null) },
                title = { Text("未登录") },
                text = { Text(promptMessage) }
            )
        }
    }
}

/** 记住同一个 [LoginGuardState]，每次重组时刷新登录状态与跳转回调。 */
@Composable
fun rememberLoginGuard(isLoggedIn: Boolean, onNavigateToLogin: () -> Unit): LoginGuardState {
    val state = remember { LoginGuardState() }
    state.isLoggedIn = isLoggedIn
    state.onNavigateToLogin = onNavigateToLogin
    return state
}
