/*
 * Shows a banner with a simulated SMS code while one is pending, inside an animated-visibility
 * scope. Accepting it copies the code into the input state and clears the pending code, so the
 * banner disappears on the next recomposition.
 */
package cn.valviren.yunqian.feature.auth

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun AnimatedVisibilityScope.LoginScreenMockSmsColumn(
    mockSmsCode: MutableState<String?>,
    code: MutableState<String?>
) {
    // While the mock code is null nothing is composed, not even the spacer.
    mockSmsCode.value?.let { mockCode ->
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            MockSmsBanner(
                code = mockCode,
                onLater = {
                    // 填入验证码，并清除 mock code
                    code.value = mockCode
                    mockSmsCode.value = null
                }
            )
            Spacer(Modifier.height(10.dp))
        }
    }
}
