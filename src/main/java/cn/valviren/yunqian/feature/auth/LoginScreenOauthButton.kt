/*
 * Confirmation button that closes the OAuth prompt and hands the chosen mode, scope, context,
 * callback and shared loading and error states to doOauthLogin.
 */
package cn.valviren.yunqian.feature.auth

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

@Composable
fun LoginScreenOauthButton(
    scope: CoroutineScope,
    context: Context,
    onLoginSuccess: () -> Unit,
    mode: LoginMode,
    showOauthLoginConfirm: MutableState<LoginMode?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>
) {
    TextButton(
        onClick = {
            showOauthLoginConfirm.value = null
            doOauthLogin(scope, loading, error, context, onLoginSuccess, mode)
        }
    ) { Text("授权登录") }
}
