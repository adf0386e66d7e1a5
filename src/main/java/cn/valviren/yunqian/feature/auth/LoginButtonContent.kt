/*
 * Fills a login button's row with either a small spinner or the login label, chosen by a boolean
 * state the caller owns.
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

// 登录按钮内容（加载时显示进度）
@Composable
fun RowScope.LoginButtonContent(loadingState: MutableState<Boolean>) {
    if (loadingState.value) {
        // Spinner height is capped at 20dp with a thin 2dp stroke.
        CircularProgressIndicator(modifier = Modifier.height(20.dp), strokeWidth = 2.dp)
    } else {
        Text("登录")
    }
}
