/*
 * Shows a simulated call screen with the other party's avatar and name, a running mm:ss timer, a
 * call-type icon and a hang-up button. The timer is local state advanced by a coroutine, so it
 * starts again from zero whenever the screen re-enters composition. A minimal User is built from
 * the id and nickname only to feed the avatar. Hanging up just invokes onHangUp, and leaving the
 * screen is up to the caller.
 */
package cn.valviren.yunqian.feature.im

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cn.valviren.yunqian.core.ui.UserAvatar
import cn.valviren.yunqian.domain.model.User

import kotlinx.coroutines.delay

@Composable
fun CallScreen(
    nickname: String,
    userId: Long,
    isVideo: Boolean,
    onHangUp: () -> Unit,
) {
    // Elapsed whole seconds; remember keeps the count across recompositions but not across leaving
    // the composition.
    var seconds by remember { mutableLongStateOf(0L) }
    // Keyed on Unit, the effect launches once per entry into composition and is cancelled on exit,
    // which is what ends the endless loop.
    LaunchedEffect(Unit) {
        // The first tick comes a full second in, so the display reads 00:00 for the first second.
        delay(1000)
        while (true) {
            seconds += 1
            delay(1000)
        }
    }
    // Minutes and seconds, each zero-padded to two digits: 125 seconds gives 2 and 5, shown as
    // 02:05. Minutes never wrap into hours, so 3700 seconds shows 61:40.
    val mmss = "${(seconds / 60).toString().padStart(2, '0')}:${(seconds % 60).toString().padStart(2, '0')}"

    // Gender, age and worldview are filler values. avatarColorIndex folds the id into 0..5 even
    // for negative ids, because Kotlin's % keeps the dividend's sign: -7 % 6 is -1, plus 6 is 5,
    // and 5 % 6 stays 5.
    val targetUser = User(
        id = userId,
        nickname = nickname,
        avatarColorIndex = ((userId.toInt() % 6) + 6) % 6,
        gender = 0,
        age = 0,
        worldview = emptyMap(),
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.primaryContainer),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This spacer and the two later weighted ones share the free height evenly, spreading the
        // caller info, the hang-up group and the type icon down the screen.
        Spacer(Modifier.weight(1f))

        // 头像 + 昵称 + 通话中
        UserAvatar(user = targetUser, size = 96.dp)
        Spacer(Modifier.height(16.dp))
        Text(
            nickname,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            if (isVideo) "视频通话中…" else "语音通话中…",
            color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.8f),
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            mmss,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            style = MaterialTheme.typography.titleLarge,
        )
        Spacer(Modifier.weight(1f))

        // 演示版提示
        Text(
            "本地演示版 · 真实音视频待接入第三方 RTC",
            color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.6f),
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(horizontal = 32.dp),
        )
        Spacer(Modifier.height(24.dp))

        // 挂断按钮
        Button(
            onClick = onHangUp,
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFFE53935),
                contentColor = Color.White,
            ),
            contentPadding = PaddingValues(0.dp),
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape),
        ) {
            // Zero content padding and the fixed 64dp size keep the icon centred inside the
            // circular button.
            Icon(Icons.Filled.CallEnd, contentDescription = "挂断")
        }
        Spacer(Modifier.height(8.dp))
        Text(
            "挂断",
            color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.7f),
            style = MaterialTheme.typography.labelMedium,
        )
        Spacer(Modifier.weight(1f))

        // 通话类型标签
        Icon(
            imageVector = if (isVideo) Icons.Filled.Videocam else Icons.Filled.Call,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.4f),
        )
        Spacer(Modifier.height(24.dp))
    }
}
