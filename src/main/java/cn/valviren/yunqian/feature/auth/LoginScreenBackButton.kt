/*
 * Renders a back-arrow icon button that calls the given callback when tapped.
 */
package cn.valviren.yunqian.feature.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun LoginScreenBackButton(onBack: (() -> Unit)?) {
    // A null callback composes nothing at all, so there is no empty slot and no disabled button.
    if (onBack != null) {
        IconButton(
            onClick = onBack
        ) {
            Icon(
                Icons.Default.KeyboardArrowLeft,
                contentDescription = "返回",
            )
        }
    }
}
