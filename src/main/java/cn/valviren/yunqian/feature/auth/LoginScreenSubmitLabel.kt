/*
 * Label of the login or register submit button, replaced by a spinner while the shared loading
 * flag is true.
 */
package cn.valviren.yunqian.feature.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.LoginScreenSubmitLabel(loading: MutableState<Boolean>) {
    // Unlike LoginScreenSubmitButtonContent, this spinner keeps its default colour and sets only
    // its height.
    if (loading.value) {
        CircularProgressIndicator(
            modifier = Modifier.height(20.dp),
            strokeWidth = 2.dp
        )
    } else {
        Text("登录 / 注册")
    }
}
