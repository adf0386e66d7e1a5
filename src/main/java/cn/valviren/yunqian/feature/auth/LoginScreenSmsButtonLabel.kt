/*
 * Label for the SMS button, reading both states on each recomposition. After a code is sent it
 * shows the countdown, so 42 gives "42s 后重发"; otherwise it shows the request text.
 */
package cn.valviren.yunqian.feature.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.LoginScreenSmsButtonLabel(smsSent: MutableState<Boolean>, countdown: MutableIntState) {
    Text(
        text = if (smsSent.value) "${countdown.intValue}s 后重发" else "获取验证码",
        fontSize = 13.sp
    )
}
