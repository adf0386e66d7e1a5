/*
 * Content of the one-tap login button: a small white spinner while loading, otherwise the mode's
 * label followed by the one-tap login text.
 */
package cn.valviren.yunqian.feature.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.LoginScreenSubmitButtonContent(
    mode: LoginMode,
    loading: MutableState<Boolean>
) {
    // Reading the shared loading flag here makes the content swap whenever that flag changes.
    if (loading.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(22.dp),
            color = Color.White,
            strokeWidth = 2.dp,
        )
    } else {
        // A mode label of X gives "X一键登录".
        Text(
            text = "${mode.label}一键登录",
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
